package ait;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataInputBuffer;
import com.google.android.exoplayer2.metadata.SimpleMetadataDecoder;
import com.google.android.exoplayer2.metadata.dvbsi.AppInfoTable;

import com.google.common.base.Charsets;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import z4.a0_2;

/** Decodes application information tables into metadata. */
public final class AitMetadataDecoder extends SimpleMetadataDecoder {
  @Override
  protected Metadata decode(MetadataInputBuffer inputBuffer, ByteBuffer buffer) {
    // Only a buffer whose first byte is 't' is parsed; any other leading byte gives null metadata.
    return buffer.get() == (byte) 't' ? parseAppInfoTable(new a0_2(buffer.array(), buffer.limit()))
        : null;
  }

  private static Metadata parseAppInfoTable(a0_2 data) {
    // Section header
    data.r(12);
    int sectionLength = data.h(12);

    // Entries stop 4 bytes before the end of the section
    int sectionEnd = (data.d() + sectionLength) - 4;

    // Skip the remaining header fields and a length-prefixed block
    data.r(44);
    data.s(data.h(12));
    data.r(16);

    ArrayList<Metadata.Entry> entries = new ArrayList<>();

    // One iteration per entry
    while (data.d() < sectionEnd) {
      data.r(48);

      int applicationId = data.h(8);
      data.r(4);
      int nextEntrySection = data.d() + data.h(12);
      String applicationName = null;
      String applicationUrl = null;

      // Read the descriptors of this entry
      while (data.d() < nextEntrySection) {
        int descriptorTag = data.h(8);
        int descriptorLength = data.h(8);
        int descriptorEnd = data.d() + descriptorLength;

        // Only tag 0x02 with profile 0x03 supplies a URL, and when one descriptor holds several
        // URLs the last one read is kept.
        if (descriptorTag == 0x02) {
          int applicationProfile = data.h(16);
          data.r(8);
          if (applicationProfile == 0x03) {
            while (data.d() < descriptorEnd) {
              applicationUrl = data.l(data.h(8), Charsets.UTF_8);
              int extensionCount = data.h(8);
              for (int i = 0; i < extensionCount; i++) {
                data.s(data.h(8));
              }
            }
          }
        } else if (descriptorTag == 0x15) {
          // A later 0x15 descriptor in the same entry replaces an earlier name.
          applicationName = data.l(descriptorLength, Charsets.UTF_8);
        }
        // Continue right after this descriptor
        data.p(descriptorEnd * 8);
      }

      // The same jump at entry level keeps parsing aligned even when descriptors were skipped or
      // only partly read.
      data.p(nextEntrySection * 8);

      // Entries lacking a name or a URL are dropped. The name is appended to the URL: "a/" and "b"
      // give "a/b", and an empty name gives the URL alone.
      if (applicationName != null && applicationUrl != null) {
        entries.add(
            new AppInfoTable(
                applicationId,
                applicationName.length() != 0
                    ? applicationUrl.concat(applicationName)
                    : new String(applicationUrl)));
      }
    }

    // Null, not an empty Metadata, when no entry qualified.
    return entries.isEmpty() ? null : new Metadata(entries);
  }
}
