package unnamed;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/** Um jogo já formatado para desenhar e comparar sem repetir os mesmos cálculos. */
public final class GameRowItem {
    public final Section game;
    public final String key;
    public final boolean isSelectable;
    public final Badge status;
    public final int statusWidth;
    public final float statusTextWidth;
    public String text = "";
    public final float availableWidth;
    public final String homeScore;
    public final String awayScore;
    public final boolean isLive;
    /** 1 casa venceu, 2 visitante venceu, 0 empate/sem resultado final. */
    public final int resultMark;
    public final String subtitle;
    public final String detail;
    public final String venue;
    public final String homeTeam;
    public final String awayTeam;
    public final String[] labels;
    public final int[] widths;
    public final int[][] positions;
    public final String signature;
    public final int rowHeight;
    public final int lineHeight;
    public final int totalHeight;
    public final float subtitleWidth;

    public GameRowItem(Section match, String key, long now, boolean adult, LayoutMetrics metrics, TextPaints paints,
                       String[] teamNames, boolean showAlarm, ScheduleTab group) {
        this.game = match;
        this.key = key;
        Game gameInfo = match.game;
        Badge status;
        switch (gameInfo.status) {
            case "LIVE":
                status = new Badge(1, "AO VIVO",
                        DateParser.liveClock(gameInfo.minute, gameInfo.liveStart, gameInfo.liveEnd, now), 0, false);
                break;
            case "HT":
                status = new Badge(2, "INTERVALO", "", 0, false);
                break;
            case "FT":
                status = new Badge(0, "", "Encerrado", 1, false);
                break;
            case "PST":
            case "CANC":
            case "SUSP":
            case "ABD":
                status = new Badge(0, "", DateParser.postponedText(gameInfo, now), 3, false);
                break;
            default:
                if (DateParser.startStage(gameInfo, now) == 0) {
                    status = new Badge(0, "", "Começando", 2, false);
                } else {
                    String text = gameInfo.statusText;
                    boolean starting = !text.isEmpty() && DateParser.startStage(gameInfo, now) == 1;
                    status = new Badge(0, "", text, 0, starting);
                }
                break;
        }
        if (showAlarm && status.highlighted) {
            status = new Badge(status.kind, status.label, "🔔 " + (String) status.text, status.style, true);
        }
        this.status = status;
        int contentWidth = Math.max(1, metrics.rowGap - metrics.horizontalPadding * 2);
        int density = Math.max(1, Math.round(metrics.density));
        int badgeWidth = status.kind == 0
                ? 0
                : metrics.labelSpacing * 2 + (status.kind == 1 ? density * 6 + metrics.iconSize : 0)
                + Math.round(paints.subheadingPaint.measureText(status.label));
        this.statusWidth = badgeWidth;
        float statusBlockWidth = badgeWidth > 0 ? badgeWidth + density * 8 : 0f;
        float statusTextWidth = ((String) status.text).isEmpty() ? 0f : paints.headingPaint.measureText((String) status.text);
        this.statusTextWidth = statusTextWidth;
        statusBlockWidth += ((String) status.text).isEmpty()
                ? 0f
                : statusTextWidth + density * 10 + (status.highlighted ? metrics.labelBottom * 2 : 0);
        String subtitleText = PlaylistUtils2.stripUefaPrefix(gameInfo.competition)
                + (gameInfo.venue.isEmpty() ? "" : " · " + gameInfo.venue);
        if (group.hasQuery()) {
            if (!group.query.isEmpty() && !group.title.isEmpty())
                subtitleText = "";
            else
                subtitleText = gameInfo.venue;
        }
        float subtitleWidth = contentWidth - statusBlockWidth;
        CharSequence sub = subtitleWidth > density * 20
                ? TextUtils.ellipsize(subtitleText, paints.bodyPaint, subtitleWidth, TextUtils.TruncateAt.END)
                : "";
        this.subtitle = sub.toString();
        this.text = subtitleText;
        this.subtitleWidth = paints.bodyPaint.measureText(subtitleText);
        this.availableWidth = subtitleWidth;
        ArrayList extraChannels = match.extraChannels;
        ArrayList channels = match.channels;
        boolean muted = match.muted;
        this.isSelectable = match.reminder && !muted && !match.pinned
                && channels.isEmpty() && !extraChannels.isEmpty() && !PlaylistUtils2.hasFinishedGames(match);
        String[] scores = DateParser.scoreText(gameInfo, adult).isEmpty()
                ? new String[]{"", ""}
                : new String[]{String.valueOf(gameInfo.homeGoals), String.valueOf(gameInfo.awayGoals)};
        this.homeScore = scores[0];
        this.awayScore = scores[1];
        this.isLive = "LIVE".equals(gameInfo.status) || "HT".equals(gameInfo.status);
        this.resultMark = adult && "FT".equals(gameInfo.status) && gameInfo.homeGoals >= 0 && gameInfo.awayGoals >= 0
                && gameInfo.homeGoals != gameInfo.awayGoals
                ? (gameInfo.homeGoals > gameInfo.awayGoals ? 1 : 2)
                : 0;
        Paint scorePaint = this.isLive ? paints.durationPaint : paints.timePaint;
        float scoreWidth = Math.max(scorePaint.measureText("88"),
                Math.max(scorePaint.measureText(this.homeScore), scorePaint.measureText(this.awayScore)));
        float textWidth = contentWidth - metrics.cardMinHeight - metrics.cardSpacing
                - (this.homeScore.isEmpty() ? 0f : scoreWidth + density * 12);
        String detail;
        if (PlaylistUtils2.hasFinishedGames(match) || PlaylistUtils2.hasReminder(match)) {
            int count = game.results.size();
            detail = PlaylistUtils2.hasReminder(match) ? "🔔  Avisar quando seus times jogarem" : (count == 1 ? "Ver o resultado" : Strings.joinWithInt("Ver os ", count, " resultados"));
            detail = TextUtils.ellipsize(detail, paints.captionPaint,
                    Math.max(1f, contentWidth - paints.captionPaint.measureText(
                            PlaylistUtils2.hasReminder(match) ? (match.reminderState == 2 ? "Ligado" : "Desligado") : "›")
                            - density * 16), TextUtils.TruncateAt.END).toString();
        } else {
            detail = TextUtils.ellipsize(gameInfo.title, paints.captionPaint,
                    Math.max(1f, textWidth), TextUtils.TruncateAt.END).toString();
        }
        this.detail = detail;
        this.venue = TextUtils.ellipsize(gameInfo.subtitle, paints.captionPaint,
                Math.max(1f, textWidth), TextUtils.TruncateAt.END).toString();
        this.homeTeam = teamNames[0];
        this.awayTeam = teamNames[1];
        ArrayList stationNames = new ArrayList();
        for (Object station : channels) stationNames.add(PlaylistUtils2.channelLabel((MediaCollection) station));
        for (Object station : extraChannels) stationNames.add(PlaylistUtils2.channelDisplayName((String) station));
        this.labels = new String[stationNames.size()];
        this.widths = new int[stationNames.size()];
        for (int index = 0; index < stationNames.size(); index++) {
            boolean streamingCard = index < channels.size();
            boolean inFavorites = index < channels.size() && ((MediaCollection) channels.get(index)).favorite;
            int horizontalPadding = streamingCard ? metrics.thumbSpacing * 2 + (inFavorites ? 0 : 0) : density * 4;
            widths[index] = Math.min(contentWidth,
                    Math.round(paints.badgePaint.measureText((String) stationNames.get(index))) + horizontalPadding);
            labels[index] = TextUtils.ellipsize((CharSequence) stationNames.get(index), paints.badgePaint,
                    Math.max(1, widths[index] - horizontalPadding), TextUtils.TruncateAt.END).toString();
        }
        int[][] cardPositions = new int[widths.length][2];
        int rowStartX = 0;
        int cardSlot = 0;
        for (int index = 0; index < widths.length; index++) {
            if (rowStartX > 0 && rowStartX + widths[index] > contentWidth) {
                cardSlot++;
                rowStartX = 0;
            }
            cardPositions[index][0] = cardSlot;
            cardPositions[index][1] = rowStartX;
            rowStartX += widths[index] + metrics.thumbPadding;
        }
        this.positions = cardPositions;
        int cardRowCount = cardPositions.length == 0
                ? 0
                : cardPositions[cardPositions.length - 1][0] + 1;
        Paint.FontMetricsInt metrics2 = paints.headingPaint.getFontMetricsInt();
        this.rowHeight = Math.max(metrics.labelTop, metrics2.descent - metrics2.ascent);
        Paint.FontMetricsInt metrics3 = paints.captionPaint.getFontMetricsInt();
        int captionLineHeight = metrics3.descent - metrics3.ascent;
        Paint.FontMetricsInt metrics4 = scorePaint.getFontMetricsInt();
        this.lineHeight = Math.max(metrics.cardMinHeight,
                Math.max(captionLineHeight, metrics4.descent - metrics4.ascent));
        this.totalHeight = PlaylistUtils2.hasFinishedGames(match) || PlaylistUtils2.hasReminder(match)
                ? metrics.horizontalPadding * 2 + this.lineHeight
                : metrics.horizontalPadding * 2 + rowHeight + metrics.cardPadding
                + this.lineHeight * 2 + metrics.spacing
                + (cardRowCount > 0 ? metrics.cardWidth * cardRowCount
                + metrics.thumbMargin * (cardRowCount - 1) + metrics.cardPadding : 0);

        StringBuilder signatureBuilder = new StringBuilder(key).append('|');
        StringBuilder gameState = new StringBuilder();
        gameState.append(gameInfo.id).append('\u0001')
                .append(gameInfo.status).append(gameInfo.minute).append(':').append(gameInfo.homeGoals).append(':').append(gameInfo.awayGoals).append('\u0001')
                .append(gameInfo.statusText).append(gameInfo.period).append('\u0001')
                .append(gameInfo.title).append('\u0001')
                .append(gameInfo.subtitle).append('\u0001')
                .append(gameInfo.competition).append('\u0001')
                .append(gameInfo.venue).append('\u0001')
                .append(gameInfo.startTime).append(gameInfo.endTime).append('\u0001')
                .append(match.reminder).append(match.muted);
        for (Object station : channels) {
            MediaCollection stream = (MediaCollection) station;
            gameState.append('\u0002').append(stream.title)
                    .append(stream.favorite ? 'm' : 'e').append(stream.hidden ? 'g' : '-');
            for (String group2 : (List<String>) stream.items) gameState.append('\u0003').append(group2);
        }
        for (Object station : extraChannels) gameState.append('\u0004').append((String) station);
        signatureBuilder.append(gameState.append('\u0005').append(match.suffix));
        signatureBuilder.append('|').append(this.status.kind).append((String) this.status.text).append('|')
                .append(this.subtitle).append('|').append(this.detail).append('|')
                .append(this.venue).append('|').append(this.homeScore).append(':').append(this.awayScore)
                .append(this.isLive).append(this.resultMark).append('|').append(this.homeTeam).append('|')
                .append(this.awayTeam).append(this.isSelectable ? "|apagado" : "")
                .append('|').append(game.results.size()).append('|').append(match.reminderState);
        for (String station : labels) signatureBuilder.append('[').append(station);
        this.signature = signatureBuilder.toString();
    }
}
