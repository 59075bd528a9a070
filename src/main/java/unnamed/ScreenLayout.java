/*
 * Derives every size a screen needs from density, pixel size and a TV flag, all inside the
 * constructor, so each field is fixed once the object is built. The constructor first settles
 * device type and orientation, then poster and padding sizes, then hero, header, row and column
 * counts, card sizes and the video box, each step reading fields set by earlier ones. The small
 * methods convert dp with the same density and pick spacing or labels by device type.
 */
package unnamed;

public final class ScreenLayout {

    static final int PHONE = 3;
    public final int screenWidth;
    public final int screenHeight;
    public final boolean landscape;
    public final int deviceType;
    static final int TABLET = 2;
    static final int TV = 1;
    public final boolean wideLandscape;
    public final boolean compactMode;
    public final int heroHeight;
    public final boolean tabletPortrait;
    public final int sidebarWidth;
    public final int posterWidth;
    public final int posterHeight;
    public final int horizontalPadding;
    public final int posterRowStep;
    public final int rowHeight;
    public final int detailsTop;
    public final int contentWidth;
    public final int contentInnerWidth;
    public final int headerHeight;
    public final int rowCount;
    public final int columnCount;
    public final int rowCardWidth;
    public final int rowCardHeight;
    public final int rowGap;
    public final int gridCardWidth;
    public final int gridCardHeight;
    public final int gridGap;
    public final int sectionPadding;
    public final int edgePadding;
    public final int videoWidth;
    public final int videoHeight;
    public final int maxVideoWidth;
    public final int titleTextSize;
    public final float density;

    public ScreenLayout(float density, int screenWidth, int screenHeight, boolean isTv) {
        // Stored first because every dp() call below multiplies by density.
        this.density = density;
        if (isTv) {
            deviceType = TV;
            // On TV the longer side always becomes width and landscape stays false, whatever order
            // the sides were passed in.
            this.screenWidth = Math.max(screenWidth, screenHeight);
            this.screenHeight = Math.min(screenWidth, screenHeight);
            landscape = false;
        } else {
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
            landscape = screenHeight > screenWidth;
            // Device class comes from the smaller side in dp: 1080 px at density 2.625 is about
            // 411 dp, so PHONE; 1600 px at density 2 is 800 dp, so TABLET.
            float smallestDp = Math.min(screenWidth, screenHeight) / density;
            deviceType = smallestDp >= 600.0f ? TABLET : PHONE;
        }
        boolean phone = deviceType == PHONE;
        boolean rightRail = phone && landscape;
        boolean useWide = rightRail;
        wideLandscape = rightRail;
        // Only a PHONE with landscape set gets the 58 dp rail; every other layout gets width 0.
        sidebarWidth = useWide ? dp(58) : 0;
        int itemSpacing;
        if (deviceType == TV) {
            posterWidth = dp(104);
            posterHeight = dp(156);
            itemSpacing = dp(14);
            horizontalPadding = Math.round(this.screenWidth * 0.05f);
        } else if (phone && landscape) {
            horizontalPadding = dp(16);
            // At density 2 and width 720: (720 - 32) / 3.4 rounds to 202, and minus 16 gives 186.
            // That fits between 168 and 240, so the poster is 186 by 279.
            int wide = Math.round((this.screenWidth - horizontalPadding) / 3.4f) - dp(8);
            posterWidth = Math.max(dp(84), Math.min(dp(120), wide));
            posterHeight = Math.round(posterWidth * 1.5f);
            itemSpacing = dp(8);
        } else if (phone) {
            horizontalPadding = Math.max(dp(16), Math.round(this.screenWidth * 0.04f));
            posterWidth = dp(96);
            posterHeight = dp(144);
            itemSpacing = dp(10);
        } else {
            horizontalPadding = Math.max(dp(24), Math.round(this.screenWidth * 0.04f));
            posterWidth = dp(120);
            posterHeight = dp(180);
            itemSpacing = dp(14);
        }
        posterRowStep = posterWidth + itemSpacing;
        rowHeight = posterHeight + dp(50);
        // Compact means a non-TV screen with landscape false and a height below 260 dp.
        compactMode = deviceType != TV && !landscape && this.screenHeight < dp(260);
        if (deviceType == TV || !landscape) {
            boolean useCompact = compactMode;
            heroHeight = Math.round(this.screenHeight * 0.58f);
            // sideMargin() reads wideLandscape, so that field must already be assigned at this
            // point.
            detailsTop = useCompact
                    ? sideMargin()
                    : Math.round(this.screenHeight * 0.555f);
            contentWidth = Math.round(this.screenWidth * 0.7f);
            contentInnerWidth = Math.round(this.screenWidth * 0.5f);
            headerHeight = deviceType == TV
                    ? Math.round(this.screenHeight * 0.15f)
                    : Math.max(Math.round(this.screenHeight * 0.15f), dp(64));
        } else {
            float heroRatio = phone ? 0.8f : 0.6f;
            // A PHONE at density 2, 720 wide and 1600 high, gets min(576, 672) = 576.
            heroHeight = Math.min(Math.round(this.screenWidth * heroRatio),
                    Math.round(this.screenHeight * 0.42f));
            detailsTop = heroHeight + dp(4);
            contentWidth = this.screenWidth;
            contentInnerWidth = this.screenWidth - horizontalPadding * 2;
            headerHeight = 0;
        }
        // Gives enough rows to fill the height, plus one. For a PHONE 2340 by 1080 at density
        // 2.625, rowHeight is 378 + 131 = 509, so (1080 + 508) / 509 = 3, plus 1 gives 4. TV
        // always gets 3.
        rowCount = Math.max(3, deviceType == TV ? 3
                : (this.screenHeight + rowHeight - 1) / rowHeight + 1);
        // For the same screen, padding 94 and a step of 252 + 26 = 278 give 2246 / 278 = 8, plus 2
        // gives 10; the result is never below 6.
        columnCount = Math.max(6, (this.screenWidth - horizontalPadding) / posterRowStep + 2);
        if (deviceType == TV) {
            rowCardWidth = dp(100);
            rowCardHeight = dp(150);
            rowGap = dp(14);
            gridCardWidth = dp(120);
            gridCardHeight = dp(180);
            gridGap = dp(18);
        } else {
            boolean horizontalTablet = phone && !landscape;
            if (horizontalTablet) {
                int gap = dp(10);
                int perRow = 7;
                int usable = this.screenWidth - horizontalPadding * 2
                        - (perRow - 1) * gap;
                int cardWidth = usable / perRow;
                // Tira colunas até o cartão ter pelo menos 64dp (mínimo de 4 colunas)
                while (cardWidth < dp(64) && perRow > 4) {
                    perRow--;
                    usable = this.screenWidth - horizontalPadding * 2
                            - (perRow - 1) * gap;
                    cardWidth = usable / perRow;
                }
                // At density 2 and width 720, padding is 32 and the gap is 20. Cards for 7, 6 and
                // 5 columns would be 76, 92 and 115 wide, all under 128, so 4 columns of 149
                // remain, which is below the 240 cap.
                cardWidth = Math.min(dp(120), cardWidth);
                rowCardWidth = cardWidth;
                rowCardHeight = Math.round(rowCardWidth * 1.5f);
                rowGap = gap;
                gridCardWidth = rowCardWidth;
                gridCardHeight = rowCardHeight;
                gridGap = gap;
            } else if (phone) {
                int gap = dp(10);
                // Three cards with two gaps. At density 2 and width 720, (720 - 64 - 40) / 3 =
                // 205, which is under the 240 cap, so cards are 205 by 308.
                int cardWidth = Math.min(dp(120), (this.screenWidth - horizontalPadding * 2 - gap * 2) / 3);
                rowCardWidth = cardWidth;
                rowCardHeight = Math.round(rowCardWidth * 1.5f);
                rowGap = gap;
                gridCardWidth = rowCardWidth;
                gridCardHeight = rowCardHeight;
                gridGap = gap;
            } else {
                rowCardWidth = dp(120);
                rowCardHeight = dp(180);
                rowGap = dp(16);
                gridCardWidth = dp(140);
                gridCardHeight = dp(210);
                gridGap = dp(18);
            }
        }
        // Only a PHONE with landscape false and a width of at least 560 dp gets the tighter 64 dp
        // section padding; all others get 112 dp.
        tabletPortrait = phone && !landscape && this.screenWidth >= dp(560);
        sectionPadding = tabletPortrait ? dp(64) : dp(112);
        if (deviceType == TV) {
            edgePadding = dp(48);
            videoWidth = dp(660);
            videoHeight = dp(380);
            maxVideoWidth = dp(560);
        } else if (landscape) {
            edgePadding = phone ? dp(16) : dp(32);
            videoWidth = this.screenWidth;
            // Full width at 16:9, so 720 px wide gives 405 px high.
            videoHeight = Math.round(videoWidth * 9f / 16f);
            maxVideoWidth = this.screenWidth - edgePadding * 2;
        } else {
            edgePadding = phone ? dp(24) : dp(40);
            videoWidth = Math.round(this.screenWidth * 0.66f);
            videoHeight = Math.round(videoWidth * 9f / 16f);
            maxVideoWidth = Math.min(dp(560), Math.round(this.screenWidth * 0.6f));
        }
        // These are plain numbers and are not passed through dp() like the other sizes.
        titleTextSize = phone ? 26 : (deviceType == TV ? 24 : 32);
    }

    public final int cardSpacing(boolean wide) {
        // Wide spacing is 12 dp on PHONE and 22 dp elsewhere; narrow spacing is 4 dp and 8 dp.
        return dp(wide ? (deviceType == PHONE ? 12 : 22)
                : (deviceType == PHONE ? 4 : 8));
    }

    public final int gridSpacing() {
        return dp(deviceType == PHONE ? 9 : 12);
    }

    public final String deviceName() {
        if (deviceType == TV) {
            return "TV";
        }
        if (deviceType == TABLET) {
            return "tablet";
        }
        return "celular";
    }

    public final int dp(int value) {
        // Rounds to the nearest pixel, so dp(10) at density 2.625 is 26.
        return Math.round(value * density);
    }

    public final String deviceDescription() {
        // Gives "nesta TV", "neste tablet" or "neste celular".
        return deviceType == TV ? "nesta TV" : "neste " + deviceName();
    }

    public final int sideMargin() {
        // 56 dp when the side rail is on, 48 dp otherwise.
        return dp(wideLandscape ? 56 : 48);
    }

    public final boolean isTv() {
        return deviceType == TV;
    }
}
