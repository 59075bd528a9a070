/*
 * Maps catalog labels to three-int color arrays and builds ARGB values by replacing the top byte
 * of a color. getRatingColors matches exact rating strings. getQualityColors and getCategoryColors
 * classify free text with ordered tests that end in a fallback array. The static constants supply
 * the shared arrays and the derived text colors.
 */
package unnamed;

public abstract class ColorPalettes {
    /**
     * getCategoryColors returns these arrays as they are, so writing into one changes it for every
     * later caller.
     */
    public static final int[] STAR_COLORS = new int[]{-1724240622, -534630, -1276597958};
    public static final int[] DURATION_COLORS = new int[]{860721136, -3547905, -1286762512};
    public static final int[] SEASON_COLORS = new int[]{859881384, -4329500, -1287602264};
    public static final int[] DEFAULT_COLORS = new int[]{865485035, -1780481, -1281998613};
    public static final int[] CINEMA_COLORS = new int[]{1306554460, -13894, -857706404};
    public static final int[] STREAMING_COLORS = new int[]{861456768, -3607850, -1286026880};
    public static final int[] UPCOMING_COLORS = new int[]{871407680, -8784, -1276075968};
    public static final int[] TYPE_COLORS = new int[]{654311423, -1117450, 1308622847};
    public static final int HIGHLIGHT_COLOR = PlaylistUtils2.blendColors(-15855597, 352321535);
    public static final int PRIMARY_TEXT_COLOR = PlaylistUtils2.blendColors(-15855597, 788529151);
    /**
     * Built from PRIMARY_TEXT_COLOR, so it must stay declared after that field, since static
     * fields initialize in textual order.
     */
    public static final int SECONDARY_TEXT_COLOR = PlaylistUtils2.blendColors(PRIMARY_TEXT_COLOR, -1711276033);
    public static final int FOCUSED_TEXT_COLOR = PRIMARY_TEXT_COLOR;
    public static final int SELECTED_COLOR = HIGHLIGHT_COLOR;

    public static int[] getRatingColors(String rating) {
        // A null rating throws NullPointerException from the string switch. Unknown strings return
        // null, so callers must check the result.
        switch (rating) {
            case "L":
                return new int[]{-16090565, -1, -16090565};
            case "10":
                return new int[]{-16030301, -1, -16030301};
            case "12":
                return new int[]{-867840, -15855597, -867840};
            case "14":
                return new int[]{-4697334, -1, -4697334};
            case "16":
                return new int[]{-4055266, -1, -4055266};
            case "18":
                return new int[]{-14870507, -1, -14870507};
            case "?":
                return new int[]{-11907498, -1, 0};
            default:
                return null;
        }
    }

    public static int[] buildAlphaLevels(int baseAlpha) {
        int[] alphaSteps = new int[]{0, 12, 40, 85, 135, 180, 212, 234, 247, 253, 255};
        int[] result = new int[alphaSteps.length];
        for (int i = 0; i < result.length; i++) {
            // Keeps the low 24 bits of the argument and puts each step in the top byte. For
            // 0x123456 the first entry is 0x00123456 and the last is 0xFF123456.
            result[i] = (alphaSteps[i] << 24) | (baseAlpha & 0xFFFFFF);
        }
        return result;
    }

    public static int[] getQualityColors(String quality) {
        // Null and blank input become the empty string, which matches none of the patterns and
        // gets the final fallback array.
        String normalized = quality == null ? "" : quality.trim();
        if (normalized.matches("(?i)dublado|legendado|dual|nacional|original")) {
            return new int[]{788529151, -1117450, 1728053247};
        } else if (normalized.matches("(?i)cam|hdcam|cinema|telesync|ts|tc")) {
            return new int[]{1306554460, -13894, -857706404};
        } else {
            // The whole string must match, ignoring case. "4K", "HDR10+", "h.265", "3d" and
            // "60fps" all hit this branch.
            return normalized.matches("(?i)\\d*k|uhd|fhd|hd|sd|hdr\\d*\\+?|dv|imax|hevc|h\\.?26[45]|\\d+d|\\d+fps")
                    ? new int[]{1306571356, -7512, -857689508}
                    : new int[]{654311423, -1117450, 1308622847};
        }
    }

    public static int[] getCategoryColors(String value) {
        String normalized = value == null ? "" : value.trim();
        // Order matters: a label such as "★ 2 temporadas" is classed by its leading star before
        // the season pattern is tried.
        if (normalized.startsWith("★")) {
            return STAR_COLORS;
        } else if (normalized.startsWith("Próximo episódio") || normalized.startsWith("Próximo:")) {
            return UPCOMING_COLORS;
        } else if (normalized.contains("nos cinemas")) {
            return CINEMA_COLORS;
        } else if (normalized.contains("streaming")) {
            return STREAMING_COLORS;
        } else if (normalized.matches("~?\\d+ h( \\d+ min)?|~?\\d+ min")) {
            return DURATION_COLORS;
        } else {
            return normalized.matches("\\d+ temporadas?( · \\d+ episódios?)?|\\d+ episódios?")
                    ? SEASON_COLORS
                    : (!normalized.startsWith("Filme") && !normalized.startsWith("Série") ? DEFAULT_COLORS : TYPE_COLORS);
        }
    }

    public static int withAlpha(int color, int alpha) {
        // Clears the top byte and inserts the alpha masked to 8 bits, so an alpha of 300 becomes
        // 44 (300 & 255).
        return color & 16777215 | (alpha & 255) << 24;
    }
}
