/*
 * Checks the TokenConfig singleton against tokens that TokenUtil builds from name and password
 * pairs.
 */
package com.ai.bmg.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.bmg.logger.config.TokenConfig;
import com.ai.bmg.logger.util.TokenUtil;

import org.junit.jupiter.api.Test;

/** Tokens from token.xml: the root entry makes this service's token, the auth entries the accepted ones. */
class TokenConfigTest {

    @Test
    void ownTokenAndAcceptedTokens() {
        TokenConfig config = TokenConfig.getInstance();
        assertEquals(TokenUtil.getToken("bmg-logger", "bmg-logger-pwd"), config.getMyToken());

        assertTrue(config.testToken(TokenUtil.getToken("bmg-server", "bmg-server-pwd")));
        // The same name with another password gives a refused token, so the password is part of
        // what is checked.
        assertFalse(config.testToken(TokenUtil.getToken("bmg-server", "other-pwd")));
        // The service's own token is not among the accepted ones, so it fails its own check.
        assertFalse(config.testToken(config.getMyToken()));
    }
}
