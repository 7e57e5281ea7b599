/*
 * Carries no data; an instance signals through its type alone.
 */
package com.pelvera.convergedpay.eventbus;

public class SetLanguageEvent {
}
