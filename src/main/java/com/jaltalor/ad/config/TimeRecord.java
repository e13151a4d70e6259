/*
 * Holds creation, update and expiry times that are 0 until set, and toString joins the three
 * values with fixed text between them.
 */
package com.jaltalor.ad.config;

import com.StringDecoder;

public class TimeRecord {

    public long createdAt = 0;
    public long updatedAt = 0;
    public long expiresAt = 0;

    @Override
    public String toString() {
        return StringDecoder.decode(new byte[]{}, "") + createdAt + StringDecoder.decode(new byte[]{}, "") + updatedAt + StringDecoder.decode(new byte[]{}, "") + expiresAt;
    }
}
