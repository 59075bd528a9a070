/*
 * Converts epoch milliseconds into local day numbers, "HH:MM" times and short Portuguese
 * weekday-date labels, all using a caller-given offset in milliseconds. getOffsetFor obtains that
 * offset from a TimeZone and passes it through sanitizeOffset. For Brazilian, empty or null zone
 * ids, sanitizeOffset replaces whatever the zone reported with -3 h. relativeDay combines
 * dayNumber and formatWeekdayDate.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashSet;
import java.util.TimeZone;

/**
 * Datas e horas no fuso do usuário; os fusos brasileiros usam o deslocamento fixo de -3 h.
 */
public abstract class BrazilTime {

    public static final HashSet BRAZIL_ZONE_IDS =
            new HashSet(Arrays.asList(
                    "America/Sao_Paulo", "America/Araguaina", "America/Bahia",
                    "America/Belem", "America/Boa_Vista", "America/Campo_Grande",
                    "America/Cuiaba", "America/Eirunepe", "America/Fortaleza",
                    "America/Maceio", "America/Manaus", "America/Noronha",
                    "America/Porto_Acre", "America/Porto_Velho", "America/Recife",
                    "America/Rio_Branco", "America/Santarem",
                    "Brazil/Acre", "Brazil/DeNoronha", "Brazil/East", "Brazil/West",
                    "BET"));

    public static final String[] WEEKDAY_SHORT =
            {"dom", "seg", "ter", "qua", "qui", "sex", "sáb"};

    public static String formatWeekdayDate(int offsetMs, long epochMs) { // "qua, 20/05" — dia da semana abreviado + dd/mm
        long epochDay = dayNumber(offsetMs, epochMs);
        int weekdayIdx = (int) (((epochDay + 4) % 7 + 7) % 7);    // 1970-01-01 foi quinta-feira
        // conversão dia serial → data civil
        long epochDayA = epochDay + 719468;
        // Subtracting 146096 first makes the division floor for negative counts, so such days land
        // in the previous 400-year era.
        long era = (epochDayA >= 0 ? epochDayA : epochDayA - 146096) / 146097;
        long eraDay = epochDayA - era * 146097;                    // [0, 146096]
        long yearOfEra = (eraDay - eraDay / 1460 + eraDay / 36524 - eraDay / 146096) / 365;
        long yearDay = eraDay - (365 * yearOfEra + yearOfEra / 4 - yearOfEra / 100);
        long monthY = (5 * yearDay + 2) / 153;
        long day = yearDay - (153 * monthY + 2) / 5 + 1;
        long month = monthY < 10 ? monthY + 3 : monthY - 9;
        return WEEKDAY_SHORT[weekdayIdx] + ", "
                + (day < 10 ? "0" : "") + day + "/"
                + (month < 10 ? "0" : "") + month;
    }

    public static int getOffsetFor(long epochMs, TimeZone tz) {
        if (tz == null) {
            tz = TimeZone.getDefault();
        }
        String id = tz.getID();
        // getOffset includes any daylight-saving shift at that instant; sanitizeOffset discards it
        // for Brazilian ids.
        int offset = tz.getOffset(epochMs);
        return sanitizeOffset(offset, id);
    }

    // fuso brasileiro, vazio ou desconhecido: -3 h; os demais mantêm o próprio deslocamento
    public static int sanitizeOffset(int offsetMs, String zoneId) {
        if (zoneId != null && !zoneId.isEmpty() && !BRAZIL_ZONE_IDS.contains(zoneId)) {
            return offsetMs;
        }
        return -10800000;
    }

    public static int dayNumber(int offsetMs, long epochMs) { // dia serial desde 1970-01-01 no deslocamento dado, arredondado para baixo
        long shifted = epochMs + offsetMs;
        // Subtracting 86399999 turns truncation into floor division: shifted -1 gives day -1, not
        // 0.
        return (int) ((shifted < 0 ? shifted - 86399999L : shifted) / 86400000L);
    }

    public static String formatTime(int offsetMs, long epochMs) { // "HH:MM" no deslocamento dado
        long localMin = (epochMs + offsetMs) / 60000L;
        // Adding 1440 before the second modulo keeps the minute of day within 0 to 1439 when the
        // local minute count is negative.
        int min = (int) (((localMin % 1440) + 1440) % 1440); // minuto do dia
        return (min / 60 < 10 ? "0" : "") + (min / 60) + ":"
                + (min % 60 < 10 ? "0" : "") + (min % 60);
    }

    public static String relativeDay(int offsetMs, long epochMs, long nowEpochMs) {
        // Days are compared by local calendar date, not by elapsed hours, so 23:00 today and 01:00
        // tomorrow differ by 1. Past days and days after tomorrow get only the weekday-date label.
        int dayDelta = dayNumber(offsetMs, epochMs) - dayNumber(offsetMs, nowEpochMs);
        if (dayDelta == 0) {
            return "Hoje";
        }
        if (dayDelta == 1) {
            return "Amanhã" + " · " + formatWeekdayDate(offsetMs, epochMs);
        }
        return formatWeekdayDate(offsetMs, epochMs);
    }
}
