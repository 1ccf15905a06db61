/*
 * Maps stream format code strings to an integer weight for the ExoPlayer renderer, where -1 means
 * the format gets no weight. getFormatWeight does the lookup and also applies the DASH and HLS v5
 * switches from the player configuration.
 */
package fr.telrobex.player.core.video;

import fr.telrobex.player.config.FtvPlayerConfiguration;

public enum VideoFormat {
  dash("dash", "DASH streaming format", 9),
  hlsv5("hlsv5", "HLS streaming format v5", 8),
  hls_v5("hls_v5_os", "HLS streaming format v5", 8),
  hls_v1("hls_v1_os", "HLS streaming format v1", 6),
  hls("hls", "HLS streaming format v1", 5),
  m3u8("m3u8-download", "HLS streaming format v1 (m3u8-download)", 4),
  hds_os("hds_os", "HDS streaming format", -1),
  hds_akamai("hds_akamai", "HDS streaming format", -1),
  mp4("mp4", "mp4 format", 3),
  mp4_dp("mp4-dp", "mp4 format (dp)", 2),
  mp4_dp900("mp4-dp-900kbps", "mp4 format (dp 900kbps)", 1),
  unidentified("", "Unidentified format", -1);

  public final String code;
  public final String desc;
  public final int weightExoRenderer;

  VideoFormat(String code, String desc, int weightExoRenderer) {
    this.code = code;
    this.desc = desc;
    this.weightExoRenderer = weightExoRenderer;
  }

  public static int getFormatWeight(String pCodeToSearch) {
    for (VideoFormat format : VideoFormat.values()) {
      // The first constant in declaration order that passes every test wins. Entries with weight
      // -1 are skipped, dash needs DASH enabled, hlsv5 and hls_v5 need HLS v5 enabled, and the
      // code must match ignoring case. For example, "HLS_V5_OS" with HLS v5 off matches nothing
      // and returns -1; null also returns -1.
      if (format.getWeight() != -1 && (format != dash || FtvPlayerConfiguration.getInstance().isVideoFormatDashEnabled()) && ((format != hls_v5 && format != hlsv5) || FtvPlayerConfiguration.getInstance().isVideoFormatHlsV5Enabled()) && format.code.equalsIgnoreCase(pCodeToSearch)) {
        return format.getWeight();
      }
    }
    return unidentified.getWeight();
  }

  int getWeight() {
    return weightExoRenderer;
  }
}
