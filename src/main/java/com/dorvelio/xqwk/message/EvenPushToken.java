package com.dorvelio.xqwk.message;

/**
 * A push token received from the push service, with the name of the brand's push channel.
 */
public final class EvenPushToken {
    private String token;
    private String brand;

    public EvenPushToken(String token, String brand) {
        this.token = token;
        this.brand = brand;
    }

    public final String getToken() {
        return token;
    }

    public final String getBrand() {
        return brand;
    }
}
