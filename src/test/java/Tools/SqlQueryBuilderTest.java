/*
 * Checks the SQL text built from one shared set of conditions in both dialects. sample puts the
 * same conditions into each builder and calls enableLimit first for MySQL. The expected strings
 * show that empty values and an empty optional IN list add nothing, a zero equals value becomes IS
 * NULL, quotes are doubled and calendars are written as ISO days.
 */
package Tools;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * SELECT und WHERE fuer Firebird (FIRST, CONTAINING) und nach enableLimit() fuer MySQL (LIMIT,
 * LIKE).
 */
public class SqlQueryBuilderTest {

    private static SqlQueryBuilder sample(boolean mySql) {
        SqlQueryBuilder q = new SqlQueryBuilder("ADRESSEN", "ORTE");
        if (mySql) {
            q.enableLimit();
        }
        q.addComparison("NAME", "=", "O'Neil");
        // An empty string adds no condition; neither expected clause mentions LEER.
        q.addComparison("LEER", "=", "");
        // GregorianCalendar counts months from zero, so month 2 is March and the value is written
        // as '2024-03-01'.
        q.addComparison("DATUM", ">=", new GregorianCalendar(2024, 2, 1));
        // Zero turns into ID_KUNDE IS NULL in both dialects.
        q.addEqualsCondition("ID_KUNDE", "=", 0);
        // Each space-separated word becomes its own bracketed OR group over both fields, so ab cd
        // gives two groups joined with AND.
        q.addMultiFieldSearch("NAME, ORT", "ab cd");
        q.addInCondition("ID", Arrays.asList(1, "x"), false);
        // With true an empty list is left out, whereas the empty list with false in
        // nestedClauseAndEmptyInList gives IN (NULL).
        q.addInCondition("ID", Collections.emptyList(), true);
        q.setOrderBy("NAME");
        q.setRowLimit(10);
        return q;
    }

    @Test
    public void firebirdSelectUsesFirstAndContaining() {
        assertEquals("SELECT FIRST 10 * FROM ADRESSEN, ORTE  WHERE NAME = 'O''Neil' AND DATUM >= '2024-03-01'"
                + " AND ID_KUNDE IS NULL AND (NAME CONTAINING 'ab' OR ORT CONTAINING 'ab')"
                + " AND (NAME CONTAINING 'cd' OR ORT CONTAINING 'cd') AND ID IN (1, 'x') ORDER BY NAME",
                sample(false).buildSelect());
    }

    @Test
    public void mySqlSelectUsesLimitAndLike() {
        assertEquals("SELECT ID, NAME FROM ADRESSEN, ORTE  WHERE NAME = 'O''Neil' AND DATUM >= '2024-03-01'"
                + " AND ID_KUNDE IS NULL AND (LOWER(NAME) LIKE LOWER('%ab%') OR LOWER(ORT) LIKE LOWER('%ab%'))"
                + " AND (LOWER(NAME) LIKE LOWER('%cd%') OR LOWER(ORT) LIKE LOWER('%cd%')) AND ID IN (1, 'x')"
                + " ORDER BY NAME LIMIT 10",
                sample(true).buildSelectColumns("ID, NAME"));
    }

    @Test
    public void nestedClauseAndEmptyInList() {
        SqlQueryBuilder inner = new SqlQueryBuilder();
        inner.setJoiner("OR");
        inner.addComparison("A", "=", 1);
        inner.addComparison("B", "<", 2.5);
        SqlQueryBuilder outer = new SqlQueryBuilder("T");
        // The inner clause is joined with OR, and passing true puts it in parentheses inside the
        // outer AND chain.
        outer.addCondition(inner.buildClause(), true);
        outer.addInCondition("C", Collections.emptyList(), false);
        assertEquals(" WHERE (A = 1 OR B < 2.5) AND C IN (NULL)", outer.getWhereClause());
        // A builder without conditions gives an empty string, not a bare WHERE.
        assertEquals("", new SqlQueryBuilder("T").getWhereClause());
    }
}
