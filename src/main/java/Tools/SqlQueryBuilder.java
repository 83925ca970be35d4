package Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import Control.database.DbQuery;
import Tools.date.DateFormats;
import Tools.ui.ListItem;
import Tools.util.StringUtils;

/**
 * Builds SQL text from conditions joined by a single joiner (default "AND"). Nested builders with
 * their own joiner form parenthesised groups. useLimit chooses between LIMIT and FIRST for row
 * limits and between LIKE and CONTAINING for text search.
 */
public final class SqlQueryBuilder
{

	private boolean useLimit= false;
	private String joiner= "AND";
	private String table;
	private final ArrayList conditions= new ArrayList<>();
	private String groupBy;
	private String orderBy;
	private int rowLimit;

	/**
	 * Table names are comma-separated, e.g. ("a", "b") gives "a, b". The separator is null only
	 * for the first table.
	 */
	public SqlQueryBuilder(String... tables)
	{
		StringUtils col= new StringUtils();

		String completeTables= null;
		for(String table: tables)
		{
			col.append(completeTables, table, null);
			completeTables= ", ";
		}

		this.table= col.toString();
	}

	/**
	 * Leaves table null. Such builders are only used for buildClause on nested conditions.
	 */
	public SqlQueryBuilder()
	{
	}

	public void enableLimit()
	{
		this.useLimit= true;
	}

	public void setOrderBy(String col)
	{
		orderBy= col;
	}

	public void setGroupBy(String col)
	{
		groupBy= col;
	}

	/**
	 * Null or empty SQL is ignored, so nested builders that produced nothing add no empty "()"
	 * term.
	 */
	public void addCondition(String sql, boolean needsParen)
	{
		if(sql == null || sql.isEmpty())
		{
			return;
		}

		if(needsParen)
		{
			sql= "(" + sql + ")";
		}

		conditions.add(sql);
	}

	public void addLikeCondition(String column, String text)
	{
		addLikeTokens(column, text, " ", null, true, true);
	}


	/**
	 * Example: fields "name, city" and data "ab cd" give "(name … OR city …) AND (name … OR city
	 * …)". Data is split on single spaces, and the empty tokens from double spaces add nothing
	 * because addContaining returns early for them.
	 */
	public void addMultiFieldSearch(String fields, String data)
	{
		if(fields.isEmpty() || (data == null || data.isEmpty()))
		{
			return;
		}

		String[] colar= fields.split(",");

		String[] tknar= data.split(" ");

		// Each whitespace-separated token must be found in at least one of the fields.
		for(String singleToken: tknar)
		{
			SqlQueryBuilder conditionBuilder= new SqlQueryBuilder();
			// The nested builder copies useLimit so it chooses the same LIKE or CONTAINING form as
			// this one.
			if(useLimit)
			{
				conditionBuilder.enableLimit();
			}

			// A token matches if any of the fields contains it, so the fields are joined with "OR".
			conditionBuilder.setJoiner("OR");

			for(String singleCol: colar)
			{
				conditionBuilder.addContaining(singleCol.trim(), singleToken.trim());
			}

			String condition= conditionBuilder.buildClause();

			addCondition(condition, true);
		}
	}

	public void addContaining(String column, String text)
	{
		addTokenContaining(column, text, "AND", " ");
	}

	/**
	 * delimitString is placed inside a regex character class, so each of its characters is a
	 * separate delimiter: " ," splits on both spaces and commas. Blank tokens are skipped.
	 */
	public void addTokenContaining(String column, String text, String joiner, String delimitString)
	{
		if(column == null || text == null || column.isEmpty() || text.trim().isEmpty())
		{
			return;
		}

		String[] tokens= text.split("[" + delimitString + "]");

		SqlQueryBuilder conditionBuilder= new SqlQueryBuilder();
		conditionBuilder.setJoiner(joiner);
		for(String singleToken: tokens)
		{
			String trimmedToken= singleToken.trim();
			if(trimmedToken.isEmpty())
			{
				continue;
			}

			if(useLimit)
			{
				conditionBuilder.addLikeCondition(column, trimmedToken);
			}
			else
			{
				trimmedToken= "'" + DbQuery.escapeSql(trimmedToken) + "'";
				String condition= column + " CONTAINING " + trimmedToken;

				conditionBuilder.addCondition(condition, false);
			}
		}

		addCondition(conditionBuilder.buildClause(), false);
	}

	/**
	 * A null specificJoiner leaves the nested builder on "AND". A single token "ab" produces
	 * "LOWER(col) LIKE LOWER('%ab%')", so matching ignores case.
	 */
	public void addLikeTokens(String column, String text, String delimitToken, String specificJoiner, boolean lowercase, boolean globWrap)
	{
		if(column == null || text == null || (column.isEmpty() || text.isEmpty()))
		{
			return;
		}

		String[] tokens= text.split("[" + delimitToken + "]");

		SqlQueryBuilder conditionBuilder= new SqlQueryBuilder();
		conditionBuilder.setJoiner(specificJoiner);

		for(String singleToken: tokens)
		{
			String escapedToken= singleToken.trim();
			escapedToken= DbQuery.escapeSql(escapedToken);

			// This is a LIKE query, so we add the wildcard characters
			String condition;
			String operator= "LIKE";
			String glob= "%" + escapedToken + "%";

			String lowerColumn= "LOWER(" + column + ")";
			glob= "LOWER('" + glob + "')";

			condition= lowerColumn + " " + operator + " " + glob;
			conditionBuilder.addCondition(condition, false);
		}

		addCondition(conditionBuilder.buildClause(), false);
	}

	public void setRowLimit(int rows)
	{
		this.rowLimit= rows;
	}

	/**
	 * The comparison operator is ignored on the NULL path, e.g. ("id", "=", 0) adds "id IS NULL".
	 */
	public void addEqualsCondition(String column, String comparison, Object value)
	{
		// Null values and numbers of zero or less are compared as NULL
		boolean compareAsNull= value == null;

		if(value instanceof Number)
		{
			Number num= (Number) value;
			if(num.doubleValue() <= 0)
			{
				compareAsNull= true;
			}
		}

		if(compareAsNull)
		{
			String condition= column + " IS NULL";
			addCondition(condition, false);
		}
		else
		{
			addComparison(column, comparison, value);
		}
	}

	/**
	 * Nothing is added when any argument is null or empty. Numbers go in unquoted, e.g. "price >
	 * 5". Calendars are formatted first, and everything else is escaped and single-quoted.
	 */
	public void addComparison(String column, String comparison, Object value)
	{
		if(column == null || comparison == null || value == null || (column.isEmpty() || comparison.isEmpty()))
		{
			return;
		}

		if(value instanceof String && ((String) value).isEmpty())
		{
			return;
		}

		if(value instanceof Calendar)
		{
			value= DateFormats.toSqlDate((Calendar) value);
		}

		// If we aren't passed in a direct number object, we escape quotes and add the quotes around our value
		if(!(value instanceof Number))
		{
			String escaped= value.toString();
			escaped= DbQuery.escapeSql(escaped);
			value= "'" + escaped + "'";
		}

		String condition= column + " " + comparison + " " + value;
		addCondition(condition, false);
	}

	/**
	 * @param column Spaltenname
	 * @param values Werte der IN-Liste
	 * @param ignoreIfEmpty bei leerer Liste wird keine Bedingung hinzugefügt
	 */
	public void addInCondition(String column, List values, boolean ignoreIfEmpty)
	{
		addInClause(column, values, ignoreIfEmpty, false);
	}

	/**
	 * A null or empty list always adds nothing here, whatever ignoreIfEmpty says.
	 */
	public void addNotInCondition(String column, List values, boolean ignoreIfEmpty)
	{
		addInClause(column, values, true, true);
	}

	/**
	 * ListItem entries are replaced by their value. An empty list with ignoreIfEmpty false
	 * yields "col IN (NULL)", which no row satisfies because a comparison with NULL is never true.
	 */
	private void addInClause(String column, List values, boolean ignoreIfEmpty, boolean notIn)
	{
		if(column == null || column.isEmpty())
		{
			return;
		}

		boolean listIsEmpty= (values == null || values.isEmpty());

		// No list to match against, so we don't want to match anything
		if(listIsEmpty && ignoreIfEmpty)
		{
			return;
		}

		StringBuilder result= new StringBuilder(column + " ");

		if(notIn)
		{
			result.append("NOT ");
		}

		result.append("IN (");

		// As long as we have a valid list to convert
		if(!listIsEmpty)
		{
			for(int i= 0; i < values.size(); i++)
			{
				Object curr= values.get(i);
				if(curr instanceof ListItem)
				{
					curr= ((ListItem) curr).value;
				}

				String currAsString= String.valueOf(curr);

				// Numbers are added as they are
				if(curr instanceof Number)
				{
					result.append(currAsString);
				}
				// Everything else is escaped and quoted
				else
				{
					result.append("'").append(DbQuery.escapeSql(currAsString)).append("'");
				}


				// Don't want a comma at the end
				boolean addComma= values.size() > i + 1;
				if(addComma)
				{
					result.append(", ");
				}
			}
		}
		// We didn't have a list to convert, so we just need to make sure that it doesn't return a hit
		else
		{
			result.append("NULL");
		}

		result.append(")");

		addCondition(result.toString(), false);
	}

	/**
	 * The chunks are ORed inside one pair of parentheses. A null or empty list produces an empty
	 * clause, which addCondition drops.
	 */
	public void addBatchedInCondition(String column, ArrayList values, boolean ignoreIfEmpty)
	{
		SqlQueryBuilder conditionBuilder= new SqlQueryBuilder();
		conditionBuilder.setJoiner("OR");

		addChunkedIn(column, values, ignoreIfEmpty, conditionBuilder);

		addCondition(conditionBuilder.buildClause(), true);
	}

	// Splits the values into IN lists of at most 1499 entries each
	private void addChunkedIn(String column, ArrayList values, boolean ignoreIfEmpty, SqlQueryBuilder conditionBuilder)
	{
		while(values != null && !values.isEmpty())
		{
			ArrayList nextValues= null;
			ArrayList chunk;
			// Example: 3000 values give IN lists of 1499, 1499 and 2 entries.
			if(values.size() > 1499)
			{
				chunk= new ArrayList<>(values.subList(0, 1499));
				nextValues= new ArrayList<>(values.subList(1499, values.size()));
			}
			else
			{
				// The last chunk is the caller's list itself, not a copy.
				chunk= values;
			}

			conditionBuilder.addInCondition(column, chunk, ignoreIfEmpty);

			values= nextValues;
		}
	}

	/**
	 * With ignoreIfEmpty false, a null subquery is written as the text "IN (null)".
	 */
	public void addInSubquery(String column, String subquery, boolean ignoreIfEmpty)
	{
		if(subquery == null && ignoreIfEmpty)
		{
			return;
		}

		String condition= column + " IN (" + subquery + ")";
		addCondition(condition, true);
	}

	public void addNotInSubquery(String column, String subquery, boolean ignoreIfEmpty)
	{
		if(subquery == null && ignoreIfEmpty)
		{
			return;
		}

		String condition= column + " NOT IN (" + subquery + ")";
		addCondition(condition, true);
	}

	/**
	 * Never returns null. WHERE is prefixed only when there are conditions, so a clause holding
	 * only GROUP BY or ORDER BY is returned bare.
	 */
	public String getWhereClause()
	{
		String clause= buildClause();
		if(StringUtils.isEmpty(clause))
		{
			return "";
		}

		// Might return a query like "ORDER BY blah" that doesn't need a WHERE between the table name and the ORDER BY clause
		if(!conditions.isEmpty())
		{
			clause= " WHERE " + clause;
		}

		return clause;
	}

	/**
	 * The joiner goes only between conditions. GROUP BY and ORDER BY follow in that order, with no
	 * WHERE keyword.
	 */
	public String buildClause()
	{
		StringBuilder result= new StringBuilder();

		for(int i= 0, size= conditions.size(); i < size; i++)
		{
			String curr= (String) conditions.get(i);
			result.append(curr);
			if(i < size - 1)
			{
				result.append(" ").append(joiner).append(" ");
			}
		}

		if(groupBy != null)
		{
			result.append(" GROUP BY ").append(groupBy);
		}

		if(orderBy != null)
		{
			result.append(" ORDER BY ").append(orderBy);
		}

		return result.toString();
	}

	public String buildSelect()
	{
		return buildSelectColumns("*");
	}

	/**
	 * For rowLimit 10, the FIRST form gives "SELECT FIRST 10 * FROM t" and the LIMIT form appends
	 * " LIMIT 10". A rowLimit of zero or less applies neither.
	 */
	public String buildSelectColumns(String columns)
	{
		StringBuilder result= new StringBuilder();
		result.append("SELECT ");

		if(!useLimit && rowLimit > 0)
		{
			result.append("FIRST ").append(rowLimit).append(" ");
		}

		if(columns == null)
		{
			columns= "*";
		}

		result.append(columns).append(" ");

		result.append("FROM ").append(table);

		String where= getWhereClause();
		if(where != null)
		{
			result.append(" ").append(where);
		}

		if(useLimit && rowLimit > 0)
		{
			result.append(" LIMIT ").append(rowLimit);
		}

		return result.toString();
	}

	/**
	 * A null or empty joiner keeps the current one.
	 */
	public void setJoiner(String joiner)
	{
		if(joiner == null || joiner.isEmpty())
		{
			return;
		}

		this.joiner= joiner;
	}

}
