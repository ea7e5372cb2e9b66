/*
 * Callback interface through which an implementer receives chunks of recorded audio as byte
 * arrays.
 */
package com.talbeto.common.utils.audio;

public interface RecordStreamListener {
    void recordOfByte(byte[] audioData,  int offset,  int lengthInBytes);
}
