/*
 * Times and texts of the sports screens. parseMillis and parseDate read the backend's ISO UTC
 * times; parse reads a /jogos day reply into a SearchFilter whose options are the day's Game
 * objects; the other methods turn a game's status and times into the short texts of the cards.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class DateParser {
    public static final int MAX_GAMES = 400;

    /** "2026-11-23T20:00:00.000Z" (milliseconds optional) to epoch ms; -1 when it does not parse. */
    public static long parseMillis(String text) {
        if (text == null) return -1;
        String value = text.trim();
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(value, position);
            if (date != null && position.getIndex() == value.length()) return date.getTime();
        }
        return -1;
    }

    /** Like parseMillis, but an empty or bad text gives 0. */
    public static long parseDate(String text) {
        long millis = parseMillis(text);
        return millis < 0 ? 0 : millis;
    }

    /**
     * A /jogos reply: {"dia", "atualizado_em", "jogos": [{"id", "campeonato", "fase", "mandante",
     * "visitante", "mandante_nome", "visitante_nome", "escudo_mandante", "escudo_visitante", "inicio", "fim", "status", "minuto",
     * "inicio_tempo", "fim_tempo", "periodo", "gols_mandante", "gols_visitante", "estadio",
     * "canais": [..]}]}. Games without id, teams or a start time are skipped.
     */
    public static SearchFilter parse(Reader in) throws IOException {
        JsonReader reader = new JsonReader(in);
        SearchFilter day = new SearchFilter();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("dia".equals(name)) {
                day.keyword = CompetitionParser.trimOrEmpty(CompetitionParser.readNextString(reader));
            } else if ("atualizado_em".equals(name)) {
                day.updatedAt = CompetitionParser.trimOrEmpty(CompetitionParser.readNextString(reader));
            } else if ("jogos".equals(name) && reader.isBeginArray()) {
                reader.beginArray();
                while (reader.hasNext()) {
                    if (!reader.isBeginObject() || day.options.size() >= MAX_GAMES) {
                        reader.skipValue();
                        continue;
                    }
                    Game game = parseGame(reader);
                    if (!game.id.isEmpty() && !game.homeTeam.isEmpty() && !game.awayTeam.isEmpty() && game.startsAt > 0) {
                        day.options.add(game);
                    }
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return day;
    }

    public static Game parseGame(JsonReader reader) throws IOException {
        Game game = new Game();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("canais".equals(name) && reader.isBeginArray()) {
                reader.beginArray();
                while (reader.hasNext()) {
                    String channel = CompetitionParser.trimOrEmpty(CompetitionParser.readNextString(reader));
                    if (!channel.isEmpty()) game.channels.add(channel);
                }
                reader.endArray();
                continue;
            }
            String value = CompetitionParser.trimOrEmpty(CompetitionParser.readNextString(reader));
            switch (name) {
                case "id": game.id = value; break;
                case "campeonato": game.competition = value; break;
                case "fase": game.stage = value; break;
                case "mandante": game.homeTeam = value; break;
                case "visitante": game.awayTeam = value; break;
                case "mandante_nome": game.homeName = value; break;
                case "visitante_nome": game.awayName = value; break;
                case "inicio": game.startsAt = parseDate(value); break;
                case "fim": game.endTime = parseMillis(value); break;
                case "status": game.status = value.toUpperCase(Locale.ROOT); break;
                case "minuto": game.minute = LeagueParser.parseIntInRange(0, 200, value); break;
                case "inicio_tempo": game.liveStart = parseMillis(value); break;
                case "fim_tempo": game.liveEnd = parseMillis(value); break;
                case "periodo": game.period = value; break;
                case "gols_mandante": game.homeGoals = LeagueParser.parseIntInRange(0, 99, value); break;
                case "gols_visitante": game.awayGoals = LeagueParser.parseIntInRange(0, 99, value); break;
                case "estadio": game.venue = value; break;
                case "escudo_mandante": game.homeCrest = crestUrl(value); break;
                case "escudo_visitante": game.awayCrest = crestUrl(value); break;
                default: break;
            }
        }
        reader.endObject();
        if (game.homeName.isEmpty()) game.homeName = game.homeTeam;
        if (game.awayName.isEmpty()) game.awayName = game.awayTeam;
        game.key = game.id;
        // The card (GameRowItem) draws title and subtitle as the home and away rows; "A x B" is built where it is shown.
        game.title = game.homeName;
        game.subtitle = game.awayName;
        game.startTime = game.startsAt;
        game.timeLabel = clock(game.startsAt);
        game.statusText = game.timeLabel;
        game.sortKey = game.startsAt;
        return game;
    }

    /** A crest path of the panel ("/escudos/espn-N.png") on the panel's address, as the tables use it. */
    public static String crestUrl(String path) {
        return CompetitionParser.LOGO_PATH_PATTERN.matcher(path).matches() ? Strings.concatStrings("https://painel.example", path) : "";
    }

    public static String clock(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ROOT);
        format.setTimeZone(TimeZone.getDefault());
        return format.format(new Date(millis));
    }

    /** The live minute: the one sent, or counted from the start of the running half. */
    public static String liveClock(int minute, long liveStart, long liveEnd, long now) {
        if (minute >= 0) return minute + "'";
        if (liveStart > 0 && now >= liveStart && (liveEnd <= 0 || now < liveEnd)) return ((now - liveStart) / 60000L + 1) + "'";
        return "";
    }

    public static String postponedText(Game game, long now) {
        switch (game.status) {
            case "PST": return now < game.startsAt ? "Adiado" : "Não começou · adiado";
            case "CANC": return "Cancelado";
            case "SUSP": return "Suspenso";
            default: return "Interrompido";
        }
    }

    /** 0 when the start time passed without the game going live, 1 within 15 minutes of it, 2 later. */
    public static int startStage(Game game, long now) {
        if (now >= game.startsAt) return 0;
        return game.startsAt - now <= 15 * 60000L ? 1 : 2;
    }

    /** "2 x 1" when scores are shown and known for a live or finished game, else "". */
    public static String scoreText(Game game, boolean show) {
        if (!show || game.homeGoals < 0 || game.awayGoals < 0) return "";
        if (!"LIVE".equals(game.status) && !"HT".equals(game.status) && !"FT".equals(game.status)) return "";
        return game.homeGoals + " x " + game.awayGoals;
    }

    /** Between the team names: the score when shown, otherwise the kick-off time. */
    public static String formatSchedule(Game game, boolean hasScore) {
        String score = scoreText(game, hasScore);
        return score.isEmpty() ? game.timeLabel : score;
    }

    public static String formatGameTime(Game game, long now) {
        switch (game.status) {
            case "LIVE": {
                String clock = liveClock(game.minute, game.liveStart, game.liveEnd, now);
                return clock.isEmpty() ? "Ao vivo" : "Ao vivo · " + clock;
            }
            case "HT": return "Intervalo";
            case "FT": return "Encerrado";
            case "PST": case "CANC": case "SUSP": case "ABD": return postponedText(game, now);
            default: {
                long offset = TimeZone.getDefault().getOffset(now);
                long days = Math.floorDiv(game.startsAt + offset, 86400000L) - Math.floorDiv(now + offset, 86400000L);
                String day = days == 0 ? "Hoje" : days == 1 ? "Amanhã" : new SimpleDateFormat("EEE dd/MM", new Locale("pt", "BR")).format(new Date(game.startsAt));
                return day + " às " + game.timeLabel;
            }
        }
    }
}
