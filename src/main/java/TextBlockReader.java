/*
 * Parses one chart from a text block. readBlocks gives a new chart model type 33 and runs
 * parseBlock; on success it passes the chart to finishBlock and returns it as the only array
 * element, and otherwise it returns null. parseBlock reads a header of counts and picks fixed
 * columns or free width. It then reads part ranges, three-coordinate vertices and element index
 * lists, in that order, from one shared tokenizer. A failed number parse or a substring read past
 * a line's end makes it return false.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;

public class TextBlockReader implements BlockReader {
    /**
     * Sets the end-of-block state for the chart's model type; any type other than 30, 32 or 33
     * leaves the chart unchanged.
     */
    public static void finishBlock(final Chart chart) {
        switch (chart.modelType) {
            case 30: {
                chart.setComplete(true);
                break;
            }
            case 32: {
                chart.setComplete(true);
                chart.multiBlock = true;
                chart.setLoaded(true);
                break;
            }
            case 33: {
                chart.clearData();
                chart.setLoaded(true);
                chart.finished = true;
                break;
            }
        }
    }
    
    public final Chart[] readBlocks(final BufferedReader br) {
        // A null reader yields null before any chart is built; a parse failure or an IOException
        // also yields null, the latter after printing its stack trace.
        if (br == null) {
            return null;
        }
        final Chart chart = new Chart();
        chart.setModelType(33);
        try {
            if (!parseBlock(br, chart)) {
                return null;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        finishBlock(chart);
        return new Chart[] { chart };
    }
    
    public static boolean parseBlock(final BufferedReader br, final Chart chart) throws IOException {
        final int maxFieldWidth = 9;
        final StreamTokenizer tokenizer = new StreamTokenizer(br);
        // Letters are word characters so that exponent markers such as the E in 1.5E+3 stay inside
        // a number token.
        tokenizer.wordChars('A', 'Z');
        tokenizer.wordChars('a', 'z');
        // ordinaryChars first clears the number-parsing attribute these characters have by
        // default, so the wordChars calls below make them plain text and a whole line comes back
        // as one word.
        tokenizer.ordinaryChars('0', '0');
        tokenizer.ordinaryChars('1', '9');
        tokenizer.ordinaryChars('.', '.');
        tokenizer.ordinaryChars(' ', ' ');
        tokenizer.ordinaryChars('-', '-');
        tokenizer.ordinaryChars('+', '+');
        tokenizer.wordChars('0', '0');
        tokenizer.wordChars('1', '9');
        tokenizer.wordChars('.', '.');
        tokenizer.wordChars(' ', ' ');
        tokenizer.wordChars('-', '-');
        tokenizer.wordChars('+', '+');
        // Line ends come back as separate tokens, so each later move to a new line calls nextToken
        // twice: once for the end of line, once for the line itself.
        tokenizer.eolIsSignificant(true);
        tokenizer.nextToken();
        int length = tokenizer.sval.length();
        String line = tokenizer.sval;
        int width = maxFieldWidth;
        int fieldEnd;
        // Try field widths from 9 down to 5, looking for the format code after the fifth field
        outer: do {
            // A code 0, 5 or 8 as the last character of the fifth field marks fixed columns of
            // this width. For example, an '8' at index 39 selects width 8 unless width 9 matched
            // first. If no width matches, fieldEnd ends at 25, not -1.
            fieldEnd = 5 * width;
            if (fieldEnd <= length) {
                if (line.charAt(fieldEnd - 1) == '0' || line.charAt(fieldEnd - 1) == '8' || line.charAt(fieldEnd - 1) == '5') {
                    fieldEnd = -1;
                    break;
                }
                if (fieldEnd < length) {
                    switch (line.charAt(fieldEnd)) {
                        case '0':
                        case '5':
                        case '8': {
                            fieldEnd = -1;
                            // A code one position past the fifth field is handled by dropping the
                            // line's first character, which moves the fields back onto the current
                            // width.
                            line = tokenizer.sval.substring(1, length);
                            --length;
                            break outer;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        } while (--width > 4);
        final boolean fixedColumns;
        if (fieldEnd != -1) {
            fixedColumns = false;
            // No format code found: derive the field width from the trimmed header length
            int last = length;
            do {
                --last;
            } while ((line.charAt(last) == ' ' || line.charAt(last) == '\n') && last >= 19);
            final int trimmedLength = last + 1;
            if (trimmedLength < 20 || trimmedLength % 4 != 0) {
                return false;
            }
            width = trimmedLength / 4;
        } else {
            fixedColumns = true;
        }
        int nParts = 0;
        int nNodes = 0;
        int nElements = 0;
        int nConnections = 0;
        try {
            nParts = Integer.parseInt(line.substring(0 * width, 1 * width).trim());
            nNodes = Integer.parseInt(line.substring(1 * width, 2 * width).trim());
            nElements = Integer.parseInt(line.substring(2 * width, 3 * width).trim());
            nConnections = Integer.parseInt(line.substring(3 * width, 4 * width).trim());
            if (fixedColumns) {
                // The format code field is parsed only to check that it is an integer; its value
                // is discarded.
                Integer.parseInt(line.substring(4 * width, 5 * width).trim());
            }
        }
        catch (NumberFormatException e) {
            return false;
        }
        catch (StringIndexOutOfBoundsException e) {
            return false;
        }
        // Keeping nParts at or below half of Integer.MAX_VALUE stops 2 * nParts from overflowing.
        if (nParts < 0 || nParts > Integer.MAX_VALUE / 2 || nNodes < 0 || nElements < 0) {
            return false;
        }
        // Each part has two values, eight values per line, each width characters wide; 5 parts
        // give 10 values, on one line of 8 and one of 2.
        final int[] partRanges = new int[2 * nParts];
        int field = 0;
        try {
            for (int k = 0; k < 2 * nParts; ++k) {
                if (k % 8 == 0) {
                    field = 0;
                    tokenizer.nextToken();
                    tokenizer.nextToken();
                    line = tokenizer.sval;
                }
                partRanges[k] = Integer.parseInt(line.substring(field * width, (field + 1) * width).trim());
                ++field;
            }
        }
        catch (NumberFormatException e) {
            return false;
        }
        catch (StringIndexOutOfBoundsException e) {
            return false;
        }
        final int dimensions = 3;
        chart.setDimension(dimensions);
        chart.setVertexCount(nNodes);
        final Coordinates[] coordinates = chart.vertices;
        int column = 0;
        if (fixedColumns) {
            try {
                // Each line holds two vertices, each with three coordinates in 12-character
                // columns; vertex 3 is the second on its line and uses columns 36 to 71.
                for (int k = 0; k < nNodes; ++k) {
                    if (k % 2 == 0) {
                        column = 0;
                        tokenizer.nextToken();
                        tokenizer.nextToken();
                        line = tokenizer.sval;
                    }
                    for (int j = 0; j < dimensions; ++j) {
                        coordinates[k].coords[j] = Double.valueOf(line.substring(column, column + 12).trim());
                        column += 12;
                    }
                }
            }
            catch (NumberFormatException e) {
                return false;
            }
            catch (StringIndexOutOfBoundsException e) {
                return false;
            }
        }
        else {
            // Free-width lines, also two vertices each, are split by their own tokenizer. In it,
            // spaces stay whitespace, so blanks separate the coordinates; '/' is ordinary and '#'
            // starts a comment.
            StreamTokenizer lineTokenizer = null;
            try {
                for (int k = 0; k < nNodes; ++k) {
                    if (k % 2 == 0) {
                        column = 0;
                        tokenizer.nextToken();
                        tokenizer.nextToken();
                        line = tokenizer.sval;
                        lineTokenizer = new StreamTokenizer(new StringReader(line));
                        lineTokenizer.eolIsSignificant(true);
                        lineTokenizer.wordChars('A', 'Z');
                        lineTokenizer.wordChars('a', 'z');
                        lineTokenizer.ordinaryChars('0', '0');
                        lineTokenizer.ordinaryChars('1', '9');
                        lineTokenizer.ordinaryChars('.', '.');
                        lineTokenizer.ordinaryChars('-', '-');
                        lineTokenizer.ordinaryChars('+', '+');
                        lineTokenizer.wordChars('0', '0');
                        lineTokenizer.wordChars('1', '9');
                        lineTokenizer.wordChars('.', '.');
                        lineTokenizer.wordChars('-', '-');
                        lineTokenizer.wordChars('+', '+');
                        lineTokenizer.ordinaryChars('/', '/');
                        lineTokenizer.commentChar('#');
                    }
                    for (int j = 0; j < dimensions; ++j) {
                        lineTokenizer.nextToken();
                        coordinates[k].coords[j] = Double.valueOf(lineTokenizer.sval.trim());
                    }
                }
            }
            catch (NumberFormatException e) {
                return false;
            }
            catch (StringIndexOutOfBoundsException e) {
                return false;
            }
        }
        chart.setBase(-1);
        chart.setItemCount(nElements);
        final DataElement[] items = chart.items;
        int item = 0;
        int pointCount = 0;
        // One buffer collects the current element's indices, so an element holding more than 100
        // entries makes parsing fail.
        final int[] points = new int[100];
        try {
            // Index entries are 6 characters wide, 16 per line.
            for (int k = 0; k < nConnections; ++k) {
                if (k % 16 == 0) {
                    column = 0;
                    tokenizer.nextToken();
                    tokenizer.nextToken();
                    line = tokenizer.sval;
                }
                final int index = Integer.parseInt(line.substring(column, column + 6).trim());
                column += 6;
                if (pointCount >= points.length) {
                    return false;
                }
                // A positive entry is a one-based vertex index and is stored zero-based. A
                // non-positive entry is the element's last index with its sign flipped and closes
                // the element; for example, 4, 7, -2 gives an element with indices 3, 6, 1.
                if (index > 0) {
                    points[pointCount++] = index - 1;
                }
                else {
                    if (items == null || item >= items.length) {
                        return false;
                    }
                    points[pointCount++] = -index - 1;
                    items[item].setSize(pointCount);
                    items[item].setValues(points, pointCount);
                    ++item;
                    pointCount = 0;
                }
            }
        }
        catch (NumberFormatException e) {
            return false;
        }
        catch (StringIndexOutOfBoundsException e) {
            return false;
        }
        return true;
    }
}
