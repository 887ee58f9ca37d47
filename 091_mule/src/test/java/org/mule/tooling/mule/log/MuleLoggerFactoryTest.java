/*
 * Checks that the SLF4J facade is bound to the Mule logger factory and reads its threshold from
 * the mule.logger.level system property. With the property unset, WARN is enabled and INFO is not.
 * With DEBUG set, DEBUG is enabled and TRACE is not. The property is global to the JVM, so it is
 * cleared after each test.
 */
package org.mule.tooling.mule.log;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class MuleLoggerFactoryTest {

    @AfterEach
    void clearLevel() {
        // Clearing keeps DEBUG from leaking into later tests that expect the default threshold.
        System.clearProperty("mule.logger.level");
    }

    @Test
    void slf4jIsBoundToTheMuleLoggerWithTheConfiguredThreshold() {
        assertSame(MuleLoggerFactory.instance(), LoggerFactory.getILoggerFactory());

        Logger byDefault = LoggerFactory.getLogger("any");
        assertTrue(byDefault instanceof MuleLogger);
        assertTrue(byDefault.isWarnEnabled());
        assertFalse(byDefault.isInfoEnabled());

        System.setProperty("mule.logger.level", "DEBUG");
        // A logger of the same name fetched after the property changes follows the new level.
        Logger verbose = LoggerFactory.getLogger("any");
        assertTrue(verbose.isDebugEnabled());
        assertFalse(verbose.isTraceEnabled());
    }
}
