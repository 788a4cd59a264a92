// Small replacement for the kobjects library's IsoDate, written for this project.
package org.kobjects.isodate;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.Date;

/** ISO 8601 date and time in UTC: yyyy-MM-ddTHH:mm:ss.SSSZ written, fraction and zone optional when read. */
public class IsoDate {
	public static final int DATE_TIME = 3;

	private static final DateTimeFormatter WRITE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	private static final DateTimeFormatter READ = new DateTimeFormatterBuilder()
			.append(DateTimeFormatter.ISO_LOCAL_DATE_TIME).optionalStart().appendOffset("+HH:mm", "Z").optionalEnd()
			.parseDefaulting(ChronoField.OFFSET_SECONDS, 0).toFormatter();

	/** type: DATE_TIME, the only one known. */
	public static String dateToString(Date date, int type) {
		return WRITE.format(LocalDateTime.ofInstant(date.toInstant(), ZoneOffset.UTC));
	}

	/** A text without zone is UTC. Throws DateTimeParseException for other text. */
	public static Date stringToDate(String text, int type) {
		return Date.from(OffsetDateTime.parse(text, READ).toInstant());
	}
}
