// A signed-in user: e-mail, user id and token. EMPTY is no user.
package com.g.B.B.plugin.ui;

public interface UserInfo {
    UserInfo EMPTY = create(null, null);

    static UserInfo create(String email, String userId) {
        return create(email, userId, null);
    }

    static UserInfo create(String email, String userId, String token) {
        return new UserInfo() {
            @Override
            public String getEmail() {
                return email;
            }

            @Override
            public String getUserId() {
                return userId;
            }

            @Override
            public String getToken() {
                return token;
            }
        };
    }

    String getEmail();

    String getUserId();

    String getToken();
}
