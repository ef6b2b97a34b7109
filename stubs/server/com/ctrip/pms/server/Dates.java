/*
 * Stand-in part of the PMS back-end replacement: its date handling. Dates go out as ISO-8601 with offset (which the
 * app's Gson reads under every pattern it sets) and come in in any of the formats the app writes.
 */
package com.ctrip.pms.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Dates implements JsonSerializer<Date>, JsonDeserializer<Date> {

    public static final String ISO = "yyyy-MM-dd'T'HH:mm:ssXXX";
    private static final String[] IN = {ISO, "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd", "yyyy-MM-dd"};
    /** Seed dates relative to today: "D+2" or "D-1 14:00". */
    private static final Pattern RELATIVE = Pattern.compile("D([+-]?\\d+)(?: (\\d\\d):(\\d\\d))?");

    public static Gson gson() {
        return new GsonBuilder().registerTypeAdapter(Date.class, new Dates())
                .registerTypeAdapter(java.sql.Date.class, new SqlDates()).create();
    }

    public static String format(Date date) {
        return new SimpleDateFormat(ISO, Locale.US).format(date);
    }

    public static Date parse(String s) {
        s = s.trim();
        Matcher m = RELATIVE.matcher(s);
        if (m.matches()) {
            Calendar c = today();
            c.add(Calendar.DATE, Integer.parseInt(m.group(1)));
            if (m.group(2) != null) {
                c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(2)));
                c.set(Calendar.MINUTE, Integer.parseInt(m.group(3)));
            }
            return c.getTime();
        }
        for (String pattern : IN) {
            Date d = parse(new SimpleDateFormat(pattern, Locale.US), s);
            if (d != null) {
                return d;
            }
        }
        // what a plain new Gson() writes in this JVM
        Date d = parse(DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US), s);
        if (d == null) {
            throw new JsonParseException("Unparseable date: " + s);
        }
        return d;
    }

    public static Calendar today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static Date parse(DateFormat format, String s) {
        format.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date d = format.parse(s, pos);
        return d != null && pos.getIndex() == s.length() ? d : null;
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(format(src));
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return json.getAsString().length() == 0 ? null : parse(json.getAsString());
    }

    /** The same for the app's java.sql.Date fields (OperationLog.CreateTime). */
    static class SqlDates implements JsonSerializer<java.sql.Date>, JsonDeserializer<java.sql.Date> {
        @Override
        public JsonElement serialize(java.sql.Date src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(format(src));
        }

        @Override
        public java.sql.Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return json.getAsString().length() == 0 ? null : new java.sql.Date(parse(json.getAsString()).getTime());
        }
    }
}
