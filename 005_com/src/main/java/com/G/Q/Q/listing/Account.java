// A signed-in account: its e-mail and user id, and the token and licence that come with it. EMPTY is no account.
package com.G.Q.Q.listing;

public class Account {
    public static final Account EMPTY = new Account(null, null, null, null);

    private final String email;
    private final String userId;
    private final String token;
    private final com.product.account.licenses.License license;

    public Account(String email, String userId, String token, com.product.account.licenses.License license) {
        this.email = email;
        this.userId = userId;
        this.token = token;
        this.license = license;
    }

    public static Account of(String email, String userId) {
        return new Account(email, userId, null, null);
    }

    public String getEmail() {
        return email;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public com.product.account.licenses.License getLicense() {
        return license;
    }
}
