import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;

public class TextBlockReader implements BlockReader {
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
        final int nDecLabelWidth = 9;
        final StreamTokenizer stok = new StreamTokenizer(br);
        stok.wordChars(65, 90);
        stok.wordChars(97, 122);
        stok.ordinaryChars(48, 48);
        stok.ordinaryChars(49, 57);
        stok.ordinaryChars(46, 46);
        stok.ordinaryChars(32, 32);
        stok.ordinaryChars(45, 45);
        stok.ordinaryChars(43, 43);
        stok.wordChars(48, 48);
        stok.wordChars(49, 57);
        stok.wordChars(46, 46);
        stok.wordChars(32, 32);
        stok.wordChars(45, 45);
        stok.wordChars(43, 43);
        stok.eolIsSignificant(true);
        stok.nextToken();
        int len = stok.sval.length();
        String s = stok.sval;
        int w = nDecLabelWidth;
        int n3;
        // Try field widths from 9 down to 5, looking for the format code after the fifth field
        outer: do {
            n3 = 5 * w;
            if (n3 <= len) {
                if (s.charAt(n3 - 1) == '0' || s.charAt(n3 - 1) == '8' || s.charAt(n3 - 1) == '5') {
                    for (int n5 = n3 - w; n5 < n3; ++n5) {
                        if (s.charAt(n5) != ' ') {
                            if (s.charAt(n5) != '0') {}
                        }
                    }
                    n3 = -1;
                    break;
                }
                if (n3 < len) {
                    switch (s.charAt(n3)) {
                        case '0':
                        case '5':
                        case '8': {
                            for (int n4 = n3 - w + 1; n4 <= n3; ++n4) {
                                if (s.charAt(n4) != ' ') {
                                    if (s.charAt(n4) != '0') {}
                                }
                            }
                            n3 = -1;
                            s = stok.sval.substring(1, len);
                            --len;
                            break outer;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        } while (--w > 4);
        final boolean fixedColumns;
        if (n3 != -1) {
            fixedColumns = false;
            // No format code found: derive the field width from the trimmed header length
            int n6 = len;
            do {
                --n6;
            } while ((s.charAt(n6) == ' ' || s.charAt(n6) == '\n') && n6 >= 19);
            final int n7 = n6 + 1;
            if (n7 < 20 || n7 % 4 != 0) {
                return false;
            }
            w = n7 / 4;
        } else {
            fixedColumns = true;
        }
        int n8 = 0;
        int nNodes = 0;
        int nElements = 0;
        int nLabels = 0;
        try {
            n8 = Integer.parseInt(s.substring(0 * w, 1 * w).trim());
            nNodes = Integer.parseInt(s.substring(1 * w, 2 * w).trim());
            nElements = Integer.parseInt(s.substring(2 * w, 3 * w).trim());
            nLabels = Integer.parseInt(s.substring(3 * w, 4 * w).trim());
            if (fixedColumns) {
                Integer.parseInt(s.substring(4 * w, 5 * w).trim());
            }
        }
        catch (NumberFormatException e) {
            return false;
        }
        catch (StringIndexOutOfBoundsException e2) {
            return false;
        }
        if (n8 < 0 || n8 > Integer.MAX_VALUE / 2 || nNodes < 0 || nElements < 0) {
            return false;
        }
        final int[] brhs = new int[2 * n8];
        int n10 = 0;
        try {
            for (int n12 = 0; n12 < 2 * n8; ++n12) {
                if (n12 % 8 == 0) {
                    n10 = 0;
                    stok.nextToken();
                    stok.nextToken();
                    s = stok.sval;
                }
                brhs[n12] = Integer.parseInt(s.substring(n10 * w, (n10 + 1) * w).trim());
                ++n10;
            }
        }
        catch (NumberFormatException e3) {
            return false;
        }
        catch (StringIndexOutOfBoundsException e4) {
            return false;
        }
        final int dimensions = 3;
        chart.setDimension(3);
        chart.setVertexCount(nNodes);
        final Coordinates[] coordinates = chart.vertices;
        int n13 = 0;
        if (fixedColumns) {
            try {
                for (int k = 0; k < nNodes; ++k) {
                    if (k % 2 == 0) {
                        n13 = 0;
                        stok.nextToken();
                        stok.nextToken();
                        s = stok.sval;
                    }
                    for (int n14 = 0; n14 < dimensions; ++n14) {
                        coordinates[k].coords[n14] = Double.valueOf(s.substring(n13, n13 + 12).trim());
                        n13 += 12;
                    }
                }
            }
            catch (NumberFormatException e5) {
                return false;
            }
            catch (StringIndexOutOfBoundsException e6) {
                return false;
            }
        }
        else {
            StreamTokenizer st = null;
            try {
                for (int n16 = 0; n16 < nNodes; ++n16) {
                    if (n16 % 2 == 0) {
                        n13 = 0;
                        stok.nextToken();
                        stok.nextToken();
                        s = stok.sval;
                        st = new StreamTokenizer(new StringReader(s));
                        st.eolIsSignificant(true);
                        st.wordChars(65, 90);
                        st.wordChars(97, 122);
                        st.ordinaryChars(48, 48);
                        st.ordinaryChars(49, 57);
                        st.ordinaryChars(46, 46);
                        st.ordinaryChars(45, 45);
                        st.ordinaryChars(43, 43);
                        st.wordChars(48, 48);
                        st.wordChars(49, 57);
                        st.wordChars(46, 46);
                        st.wordChars(45, 45);
                        st.wordChars(43, 43);
                        st.ordinaryChars(47, 47);
                        st.commentChar(35);
                    }
                    for (int n17 = 0; n17 < dimensions; ++n17) {
                        st.nextToken();
                        coordinates[n16].coords[n17] = Double.valueOf(st.sval.trim());
                    }
                }
            }
            catch (NumberFormatException e7) {
                return false;
            }
            catch (StringIndexOutOfBoundsException e8) {
                return false;
            }
        }
        chart.setBase(-1);
        chart.setItemCount(nElements);
        final DataElement[] els = chart.items;
        int n18 = 0;
        int n19 = 0;
        final int[] labels = new int[100];
        try {
            for (int n20 = 0; n20 < nLabels; ++n20) {
                if (n20 % 16 == 0) {
                    n13 = 0;
                    stok.nextToken();
                    stok.nextToken();
                    s = stok.sval;
                }
                final int label = Integer.parseInt(s.substring(n13, n13 + 6).trim());
                n13 += 6;
                if (n19 >= labels.length) {
                    return false;
                }
                if (label > 0) {
                    labels[n19++] = label - 1;
                }
                else {
                    if (els == null || n18 >= els.length) {
                        return false;
                    }
                    labels[n19++] = -label - 1;
                    els[n18].setSize(n19);
                    els[n18].setValues(labels, n19);
                    ++n18;
                    n19 = 0;
                }
            }
        }
        catch (NumberFormatException e9) {
            return false;
        }
        catch (StringIndexOutOfBoundsException e10) {
            return false;
        }
        return true;
    }
}
