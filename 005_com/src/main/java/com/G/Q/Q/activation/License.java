/*
 * Builds a license entitlement from a product key, owner and dates, and the constructor throws
 * PendingHandler unless the key passes its checks. It wraps the raw key in a Payload, requires
 * Predicate2 to return TRUE, and compares a code derived from the PayloadKey query with an
 * expected character. It also rejects a key whose DecodeHandler-decoded form passes Predicate2,
 * running that check before or after the others by a random choice. Only the raw-key Payload is
 * stored, and every later status question is answered by a query object run against it.
 */
package com.G.Q.Q.activation;

import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.Random;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

import com.app.common.base.BaseLicense;
import com.app.licensing.core.PendingHandler;

public class License extends BaseLicense implements Entitlement {

    @NotNull private final String productId;
    @NotNull private final String owner;
    @NotNull private final Date issuedDate;
    @NotNull private final Date expiryDate;
    /**
     * Holds the raw-key Payload, assigned only after every constructor check has passed.
     */
    private final Payload payload;

    public License(@NotNull final String productId, @NotNull final String owner, @NotNull final Date expiryDate, final Date issuedDate) throws PendingHandler {
        this.productId = productId;
        this.owner = owner;
        this.expiryDate = expiryDate;
        this.issuedDate = issuedDate;

        // The decoded-form check runs either before or after the regular checks, picked at random
        Random random = new Random(System.nanoTime());
        boolean decodedFirst = random.nextBoolean();

        if (decodedFirst) {
            // Proxy with the bootstrap class loader whose apply calls are handled by
            // DecodeHandler.INSTANCE.
            Function decoder = (Function) Proxy.newProxyInstance(null, new Class[]{Function.class}, DecodeHandler.INSTANCE);
            Payload decoded = new Payload(decoder.apply(productId));
            // A key that also validates in its decoded form is rejected
            if (Boolean.TRUE.equals(decoded.query(new Predicate2()))) {
                throw new PendingHandler("");
            }
        }

        Payload openSource = new Payload(productId);
        // Only an identical Boolean.TRUE passes here; null or FALSE rejects the key.
        if (openSource.query(new Predicate2()) != Boolean.TRUE) {
            throw new PendingHandler("");
        }
        char expectedCode = "".charAt(0);
        // The PayloadKey result is turned into a string, narrowed by DateParser.extract and mapped
        // to one character by codeOf for the comparison.
        if (expectedCode != DateParser.codeOf(DateParser.extract(String.valueOf(openSource.query(new PayloadKey()))))) {
            throw new PendingHandler("");
        }

        // Runs the decoded-form check only if it was skipped above, so it happens once per
        // construction.
        if (!decodedFirst) {
            Function decoder = (Function) Proxy.newProxyInstance(null, new Class[]{Function.class}, DecodeHandler.INSTANCE);
            Payload decoded = new Payload(decoder.apply(productId));
            if (Boolean.TRUE.equals(decoded.query(new Predicate2()))) {
                throw new PendingHandler("");
            }
        }

        this.payload = openSource;
    }

    @NotNull
    @Override
    public String getProductId() {
        return productId;
    }

    @NotNull
    @Override
    public Payload getPayload() {
        return payload;
    }

    @NotNull
    @Override
    public String getOwner() {
        return owner;
    }

    @NotNull
    @Override
    public Date getExpiryDate() {
        return expiryDate;
    }

    @Override
    public boolean isExpired() {
        return checkState(true);
    }

    @Override
    public boolean checkState(boolean requiresPeriodicValidation) {
        // Any result other than TRUE from ValidityCheck, including null, counts as expired or
        // invalid.
        return !Boolean.TRUE.equals(payload.query(new ValidityCheck(getOwner(), expiryDate, issuedDate, requiresPeriodicValidation)));
    }

    @Override
    public Date getLastCheckDate() {
        // The DateMapper result for this owner must be a Date or null, or the cast fails.
        return (Date) payload.query(new DateMapper(getOwner()));
    }

    @Override
    public String describe() {
        return summary();
    }

    @Override
    public boolean isTrialPeriod() {
        String code = (String) getPayload().query(new PayloadKey());
        // Trial, paid and subscribed status each decode the same PayloadKey string and compare it
        // with a different character.
        return CharDecoder.decode(code) == 'E';
    }

    @Override
    public boolean isActive() {
        return Boolean.TRUE.equals(payload.query(new ActiveCheck()));
    }

    @Override
    public boolean isPaidPlan() {
        String code = (String) getPayload().query(new PayloadKey());
        return CharDecoder.decode(code) == 'P';
    }

    @Override
    public boolean isLocked() {
        // Fixed answers: never locked and no grace days.
        return false;
    }

    @Override
    public boolean isSubscribed() {
        String code = (String) getPayload().query(new PayloadKey());
        return CharDecoder.decode(code) == 'O';
    }

    @Override
    public int getGracePeriodDays() {
        return 0;
    }

    @Override
    public Date getIssuedDate() {
        // Uses the date parsed from the key, or the current time if parsing yields null; the
        // issuedDate field is not consulted.
        Date payloadDate = DateParser.parse(String.valueOf(payload.query(new PayloadKey())));
        return payloadDate != null ? payloadDate : new Date();
    }
}
