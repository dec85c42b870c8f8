/*
 * Stands in for the API server's private key store: the RSA private key that matches the
 * public key certificate in res/raw/adsring (which ExchangeRequest encrypts the session key with).
 * The same key is kept as adsring-private.pem beside this file; it is a key made for this project.
 */
package com.iflytek.stubserver;

import java.security.PrivateKey;
import java.util.Base64;

public class StubKeys {

    private static final String PKCS8_BASE64 = ""
            + "MIIEugIBADANBgkqhkiG9w0BAQEFAASCBKQwggSgAgEAAoIBAQCQN5ahm2Sywna3"
            + "6QQN74PZKLv/DtEHdYLCD96TIdoE5vSowLFlcNXR8B3COe4HEmCpXLSbEaeTyWh7"
            + "wpkw8VL+cwF1q+XcrhqehW/gWQomDhdYHfWQRWzZjzcruiCcCAUrhoHFAhbtHkkp"
            + "9M/FYB3QEc8Sje6yEtTStPq3MZsIWwFHIYGBFzmDMJDd99VXeFa4lgSEXfbceXx0"
            + "ySjB+96F0gHs8GhJzsamzKJMXn7cDCI6w4vmWiCrgLh3XGR/KxCmLQMVbWFNa+Jh"
            + "9/2qpRB4qf0jIZNQja5692pTR6g1TFQQ1yv0ceTDCYpAtqP6QIP2dvBkqMge2Y8W"
            + "LfwODTlnAgMBAAECgf8EFQkqyPh4nHQj/51VauU2jlEVmT+BsA0zs9OzASSduGoE"
            + "PyXgTZuL3wS9Qwue5NdvuHaNFfLYnIk+noZL9lTSYN5M9IlC7YWYAj3ESHa6lZyv"
            + "X/0y/kXxZG4GQdpRZ4g/yWnMr1xtfuwchrPKMGFSUjJwW28Jfat9ZVfYibtxzvkS"
            + "q51ZZpYLWHlJGIILUM+WR2/S6esfGZMMplh7Ys6X2YC+uMSnJdXzprauyvgJs/bp"
            + "nrJ6TRL+eKicP14rhe42NQljX+U0ujD//c5j92dMnFqSH8WejQIE36jrkcCvpRYc"
            + "FXQNc0AgmSnRs4dQu1hseqjPaw3vbzT1cEGsC6ECgYEAyuVIIKrkJt3RjlqImaR0"
            + "4v9ijzdIw+c6y1m52nG5bIUWaoRc2FzP4XfMh15UQG6tjf0AZLMO9QiGpoHzj/tQ"
            + "i2HocE7wUwWc1+Wb4VyHlnoENzznGVWZ4IJClcqxVEw6Ms/Fb4j1YgG1vZIueFdY"
            + "fY2+7LP9C/shC5MjpczXA9sCgYEAtfakamJ02G1qZxjJeM25NiMUaHLf1pPUL+1A"
            + "U2L1KglHjrCC9+/22PZfYhLunPuFZ/dzwXJU2xE9owqk/hWHGN8lx/uLGongPA55"
            + "/3PX9DFX6wFgizxZjMiqq7AbOoBm97+qY6KbRu2Uyz8XBawjoCUwd+5xBzQ+PlOq"
            + "J9piXGUCgYBC8UlN9fRW2oMEm9xMDRW/u5FSPWRVtpoQc+c9Kp6KLpMJy+gyPtUb"
            + "yAIEe9wCckHzAhG6J9X8hLagg2nQDJQzmLcvLuxeCBEKrqgyv+vAezue2gpJspOV"
            + "noTHlVvSu1/MWf8DYMXNc1D6XhvU+sSokDb5NB1+cXoiroZpct9SVwKBgF6/f9s5"
            + "SxhK2OW3/WhezrsGxyCf+DfWH92Yzy7cT0ZFMLJ27KtHkyRkHUSHESJCwbNiIS8w"
            + "ZkjvkEWuTD1VXlQwFY8tRsBZ3J3I9/NxEZjAfMQMooW9te9dqajeeT8cDwGgFovs"
            + "5qenHBw8zLMScDZ6RuOcD9Stel+f1vELgL4VAoGAV0mI3evDl+aRgHfMEXMsmBuH"
            + "fYTArkxIuLTfJxGzlU7FdEz1Z7/8mhN4Rve/U4Pxr7BoqPQWY0r6W/RvAlRFnun4"
            + "CVMhkXKO6gH7wUF5OGi4RqjKD1CG1T82DEn7oOXKiWnLOd8OTfvDwbZ9NuESX2Vu"
            + "AT+Yo3QBiXfqZUIzkSA="
            ;

    public static PrivateKey loadPrivateKey() throws Exception {
        return StubServer.privateKeyFromPkcs8(Base64.getDecoder().decode(PKCS8_BASE64));
    }
}
