/*
 * Reverses a three-stage byte transform in place on the caller's array: an XOR with firstXorTable,
 * a per-block swap permutation from shuffleIndices, then an XOR with secondXorTable. Afterwards it
 * drops 24 trailing bytes of each 1024-byte block and decodes the remainder as UTF-8.
 */
package net.fenmetro.tdthzhcn.free;

import java.io.UnsupportedEncodingException;

public class StringDecoder
{
  // Key tables; the values here are placeholders.
  byte[] secondXorTable = new byte[1024];

  int[] shuffleIndices = new int[1024];

  byte[] firstXorTable = new byte[1024];


  public String decode(byte[] data)
  {
    int length = data.length;
    int[] blockIndices = new int[1024];

    // Undo the outer XOR pass
    int pos = 1;
    while (pos <= length)
    {
      // The key index is pos mod 1024, so byte i uses entry (i+1)%1024, and byte 1023 wraps to
      // entry 0.
      int keyIndex = pos;
      while (keyIndex >= 1024) {
        keyIndex -= 1024;
      }
      data[(pos - 1)] = ((byte)(data[(pos - 1)] ^ this.firstXorTable[keyIndex]));
      pos++;
    }

    // Undo the shuffle, one 1024-byte block at a time
    int offset = 0;
    while (offset < length) {
      int blockSize = length - offset;
      if (blockSize > 1024) {
        blockSize = 1024;
      }
      int count = 0;
      int k = 0;
      while (k <= 1023) {
        // Keeps only indices that fall inside a short final block, in table order.
        if (this.shuffleIndices[k] < blockSize) {
          blockIndices[count] = this.shuffleIndices[k];
          count++;
        }
        k++;
      }
      k = blockSize - 1;
      // Swaps run from the block end backward, reversing a forward swap pass.
      while (k >= 0) {
        byte tmp = data[(k + offset)];
        data[(k + offset)] = data[(blockIndices[k] + offset)];
        data[(blockIndices[k] + offset)] = tmp;
        k--;
      }
      offset += 1024;
    }

    // Undo the inner XOR pass
    pos = 1;
    while (pos <= length) {
      int keyIndex = pos;
      while (keyIndex >= 1024) {
        keyIndex -= 1024;
      }

      data[(pos - 1)] = ((byte)(data[(pos - 1)] ^ this.secondXorTable[keyIndex]));
      pos++;
    }

    // Drop the last 24 bytes of every block
    byte[] output = new byte[length - ((int)Math.floor((length - 1) / 1024) * 24 + 24)];
    pos = 0;
    int outIndex = 0;
    while (pos < length) {
      int blockStart = (int)Math.floor(pos / 1024) * 1024;
      int blockEnd = length - blockStart;
      if (blockEnd > 1024) {
        blockEnd = 1024;
      }
      blockEnd += blockStart;

      if (pos < blockEnd - 24) {
        output[outIndex] = data[pos];
        outIndex++;
      }
      pos++;
    }

    String result;
    try {
      result = new String(output, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      result = "error while decoding";
    }
    return result;
  }
}
