/*
 * Part of the stand-in for a RavenDB 3.x server (tests and example only): evaluates the Lucene
 * queries that the RavenDB Java client builds from Querydsl expressions against stored documents.
 */
package ravendbstub;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

/**
 * A parsed query: terms, ranges, null and in-list tests joined by AND, OR, NOT and parentheses.
 * Values compare case-insensitively, numbers numerically, as in a dynamic index.
 */
abstract class LuceneQuery {

    abstract boolean matches(String key, JsonNode document);

    static LuceneQuery parse(String text) {
        Parser parser = new Parser(text);
        LuceneQuery query = parser.parseOr();
        parser.skipSpaces();
        if (parser.position < text.length())
            throw new IllegalArgumentException("Unexpected text at " + parser.position + " in query " + text);
        return query;
    }

    /**
     * The field's value as text, or null when it is missing or null. Id and __document_id name the
     * document key.
     */
    static String fieldValue(String field, String key, JsonNode document) {
        if (field.equals("__document_id") || field.equals("Id"))
            return key;
        JsonNode value = document.get(field);
        return value == null || value.isNull() ? null : value.asText();
    }

    static int compareValues(String left, String right) {
        try {
            return new BigDecimal(left).compareTo(new BigDecimal(right));
        } catch (NumberFormatException notNumbers) {
            return left.compareToIgnoreCase(right);
        }
    }

    private static LuceneQuery of(BiPredicate<String, JsonNode> predicate) {
        return new LuceneQuery() {
            @Override
            boolean matches(String key, JsonNode document) {
                return predicate.test(key, document);
            }
        };
    }

    private static LuceneQuery fieldTest(String field, Predicate<String> test) {
        return of((key, document) -> test.test(fieldValue(field, key, document)));
    }

    private static boolean sameValue(String stored, String value) {
        return stored != null && stored.toLowerCase(Locale.ROOT).equals(value.toLowerCase(Locale.ROOT));
    }

    /** A recursive-descent parser over the query text. */
    private static class Parser {
        private final String text;
        private int position;

        Parser(String text) {
            this.text = text;
        }

        LuceneQuery parseOr() {
            LuceneQuery left = parseAnd();
            while (nextWord("OR")) {
                LuceneQuery first = left, second = parseAnd();
                left = of((key, document) -> first.matches(key, document) || second.matches(key, document));
            }
            return left;
        }

        private LuceneQuery parseAnd() {
            LuceneQuery left = parseUnary();
            while (nextWord("AND")) {
                LuceneQuery first = left, second = parseUnary();
                left = of((key, document) -> first.matches(key, document) && second.matches(key, document));
            }
            return left;
        }

        private LuceneQuery parseUnary() {
            skipSpaces();
            // Only a leading minus negates here. Lucene also treats NOT and a leading + as
            // operators, which this parser does not: NOT is read as a field name, and a leading +
            // becomes part of the field name.
            if (text.startsWith("-", position)) {
                position++;
                LuceneQuery inner = parsePrimary();
                return of((key, document) -> !inner.matches(key, document));
            }
            return parsePrimary();
        }

        private LuceneQuery parsePrimary() {
            skipSpaces();
            if (text.startsWith("(", position)) {
                position++;
                LuceneQuery inner = parseOr();
                skipSpaces();
                expect(")");
                return inner;
            }
            if (text.startsWith("*:*", position)) {
                position += 3;
                return of((key, document) -> true);
            }
            if (text.startsWith("@in<", position) || text.startsWith("@emptyIn<", position)) {
                boolean empty = text.startsWith("@emptyIn<", position);
                position = text.indexOf('<', position) + 1;
                String field = text.substring(position, text.indexOf('>', position));
                position += field.length() + 1;
                expect(":(");
                List<String> values = new ArrayList<>();
                while (!text.startsWith(")", position)) {
                    values.add(readValue(","));
                    if (text.startsWith(",", position))
                        position++;
                }
                position++;
                return empty ? of((key, document) -> false)
                        : fieldTest(field, stored -> values.stream().anyMatch(value -> sameValue(stored, value)));
            }
            String field = readValue(":");
            expect(":");
            if (text.startsWith("[[NULL_VALUE]]", position) || text.startsWith("[[EMPTY_STRING]]", position)) {
                boolean isNull = text.startsWith("[[NULL_VALUE]]", position);
                position = text.indexOf("]]", position) + 2;
                return fieldTest(field, stored -> isNull ? stored == null : "".equals(stored));
            }
            if (text.startsWith("[", position) || text.startsWith("{", position)) {
                boolean lowerInclusive = text.charAt(position++) == '[';
                String lower = readValue("");
                if (!nextWord("TO"))
                    throw new IllegalArgumentException("Expected TO at " + position + " in query " + text);
                skipSpaces();
                String upper = readValue("]}");
                boolean upperInclusive = text.charAt(position++) == ']';
                return fieldTest(field, stored -> stored != null
                        && (isOpen(lower) || compareValues(stored, lower) > (lowerInclusive ? -1 : 0))
                        && (isOpen(upper) || compareValues(stored, upper) < (upperInclusive ? 1 : 0)));
            }
            // Only a lone asterisk is a wildcard here. A term such as abc* is compared as literal
            // text, unlike Lucene, which runs it as a prefix query.
            if (text.startsWith("*", position) && (position + 1 == text.length() || " )".indexOf(text.charAt(position + 1)) >= 0)) {
                position++;
                return fieldTest(field, stored -> stored != null);
            }
            String value = readValue("");
            return fieldTest(field, stored -> sameValue(stored, value));
        }

        private static boolean isOpen(String bound) {
            return bound.equals("*") || bound.equals("NULL");
        }

        /**
         * Reads a quoted or plain value up to a space, a closing parenthesis or one of the stop
         * characters, and removes its escapes. A comma between backticks stands for a comma.
         */
        private String readValue(String stops) {
            StringBuilder value = new StringBuilder();
            if (text.startsWith("\"", position)) {
                position++;
                while (text.charAt(position) != '"') {
                    if (text.charAt(position) == '\\')
                        position++;
                    value.append(text.charAt(position++));
                }
                position++;
                return value.toString();
            }
            while (position < text.length()) {
                char c = text.charAt(position);
                if (c == '\\') {
                    value.append(text.charAt(position + 1));
                    position += 2;
                } else if (text.startsWith("`,`", position)) {
                    value.append(',');
                    position += 3;
                } else if (c == ' ' || c == ')' || stops.indexOf(c) >= 0) {
                    break;
                } else {
                    value.append(c);
                    position++;
                }
            }
            return value.toString();
        }

        private boolean nextWord(String word) {
            skipSpaces();
            if (text.startsWith(word + " ", position)) {
                position += word.length() + 1;
                return true;
            }
            return false;
        }

        private void expect(String expected) {
            if (!text.startsWith(expected, position))
                throw new IllegalArgumentException("Expected " + expected + " at " + position + " in query " + text);
            position += expected.length();
        }

        void skipSpaces() {
            while (position < text.length() && text.charAt(position) == ' ')
                position++;
        }
    }
}
