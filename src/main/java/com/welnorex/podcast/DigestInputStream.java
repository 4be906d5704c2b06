/*
 * Passes reads through to the wrapped stream and folds the bytes actually returned into an MD5
 * digest, whose hex form getHash yields. Both the single-byte and the whole-array reads go through
 * the ranged read, which is the only place the digest is updated.
 */
package com.welnorex.podcast;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest an input stream. Reads are passed to the wrapped stream and the
 * bytes read are added to an MD5 digest.
 */
public final class DigestInputStream extends InputStream
{
  private MessageDigest digest;
  private InputStream stream;

  public DigestInputStream(final InputStream input)
  {
    stream = input;
    try {
      digest = MessageDigest.getInstance("MD5");
      digest.reset();
    }
    catch (NoSuchAlgorithmException ex) {
      throw new RuntimeException(ex);
    }
  }

  public final String getHash()
  {
    // MessageDigest.digest() also resets the digest, so a second call hashes only the bytes read
    // after the first.
    final byte[] bytes = digest.digest();
    return HttpUtils.toHex(bytes);
  }

  @Override
  public final int read() throws IOException
  {
    final byte[] oneByte = new byte[1];
    final int bytesRead = read(oneByte, 0, 1);
    // Masking gives a value in 0..255, so byte -1 reads as 255 rather than as end of stream.
    return bytesRead == -1 ? -1 : (oneByte[0] & 0xFF);
  }

  @Override
  public final int read(final byte[] buffer) throws IOException
  {
    return read(buffer, 0, buffer.length);
  }

  @Override
  public final int read(final byte[] buffer, int index, int size)
    throws IOException
  {
    final int count = stream.read(buffer, index, size);
    if (count != -1)
      digest.update(buffer, index, count);
    return count;
  }
}
