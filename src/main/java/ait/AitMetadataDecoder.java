/*
 * Checks the buffer's first byte against 't', then reads a bit-packed table: a section header, a
 * skipped block, and a run of entries, each with nested descriptors. For each entry it collects an
 * 8-bit id, a name from tag 0x15 descriptors and a URL from tag 0x02 descriptors with profile
 * 0x03. Only entries holding both strings become AppInfoTable entries. The result is null when the
 * marker byte differs or no entry was complete.
 */
package ait;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataInputBuffer;
import com.google.android.exoplayer2.metadata.SimpleMetadataDecoder;
import com.google.android.exoplayer2.metadata.dvbsi.AppInfoTable;
import com.google.android.exoplayer2.util.ParsableBitArray;

import com.google.common.base.Charsets;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/** Decodes application information tables into metadata. */
public final class AitMetadataDecoder extends SimpleMetadataDecoder {
  @Override
  protected Metadata decode(MetadataInputBuffer inputBuffer, ByteBuffer buffer) {
    // get() moves the buffer's position past the marker, but the bit reader is built over the
    // backing array from index 0 up to limit, so the header bits read below begin at the marker
    // byte itself.
    return buffer.get() == (byte) 't' ? parseAppInfoTable(new ParsableBitArray(buffer.array(), buffer.limit()))
        : null;
  }

  private static Metadata parseAppInfoTable(ParsableBitArray data) {
    // Section header
    data.skipBits(12);
    // The 12-bit length counts bytes from the byte just after this field; after 12 + 12 bits the
    // reader is at byte 3.
    int sectionLength = data.readBits(12);

    // Entries stop 4 bytes before the end of the section
    int sectionEnd = (data.getBytePosition() + sectionLength) - 4;

    // Skip the remaining header fields and a length-prefixed block
    data.skipBits(44);
    // The reader has now consumed 12 + 12 + 44 + 12 = 80 bits, exactly 10 bytes, so the block can
    // be skipped in whole bytes by its 12-bit length.
    data.skipBytes(data.readBits(12));
    data.skipBits(16);

    ArrayList<Metadata.Entry> entries = new ArrayList<>();

    // One iteration per entry
    while (data.getBytePosition() < sectionEnd) {
      data.skipBits(48);

      int applicationId = data.readBits(8);
      data.skipBits(4);
      // The entry's descriptors end at this byte offset, derived from a 12-bit length; the inner
      // loop stops there.
      int nextEntrySection = data.getBytePosition() + data.readBits(12);
      String applicationName = null;
      String applicationUrl = null;

      // Read the descriptors of this entry
      while (data.getBytePosition() < nextEntrySection) {
        int descriptorTag = data.readBits(8);
        int descriptorLength = data.readBits(8);
        // The end offset is kept so the reader can jump past the descriptor however much of its
        // body was read.
        int descriptorEnd = data.getBytePosition() + descriptorLength;

        if (descriptorTag == 0x02) {
          int applicationProfile = data.readBits(16);
          data.skipBits(8);
          // Other profiles are not parsed; the setPosition below skips their body.
          if (applicationProfile == 0x03) {
            while (data.getBytePosition() < descriptorEnd) {
              // Each pass reads an 8-bit length and that many UTF-8 bytes, then skips a counted
              // list of length-prefixed extensions; a later URL overwrites an earlier one.
              applicationUrl = data.readBytesAsString(data.readBits(8), Charsets.UTF_8);
              int extensionCount = data.readBits(8);
              for (int i = 0; i < extensionCount; i++) {
                data.skipBytes(data.readBits(8));
              }
            }
          }
        } else if (descriptorTag == 0x15) {
          // The name takes the whole descriptor body as UTF-8 text.
          applicationName = data.readBytesAsString(descriptorLength, Charsets.UTF_8);
        }
        // Continue right after this descriptor
        data.setPosition(descriptorEnd * 8);
      }

      // This resyncs to the entry end even when the descriptors did not fill it exactly.
      data.setPosition(nextEntrySection * 8);

      if (applicationName != null && applicationUrl != null) {
        entries.add(
            new AppInfoTable(
                applicationId,
                applicationName.length() != 0
                    ? applicationUrl.concat(applicationName)
                    : new String(applicationUrl)));
      }
    }

    // An empty list gives null rather than an empty Metadata.
    return entries.isEmpty() ? null : new Metadata(entries);
  }
}
