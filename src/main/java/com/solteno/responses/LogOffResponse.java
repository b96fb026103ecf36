package com.solteno.responses;

/**
 * A log-off reply carries nothing beyond the login status.
 */
public class LogOffResponse extends LoginResponse {

}
