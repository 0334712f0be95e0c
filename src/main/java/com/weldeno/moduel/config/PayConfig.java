package com.weldeno.moduel.config;

/**
 * Pay settings from the server's sdk/init answer.
 */
public class PayConfig {
    /**
     * Pay type ids in display order, as JSON text, e.g. "[20,24,2,25,22]".
     */
    public String payTypes;
}
