/*
 * Reads a line-based OBJ-style model from a text reader and turns it into one Chart. parse works
 * through the text one keyword line at a time and fills the public counts, Vectors and range
 * tables. It returns false on any malformed line or out-of-range vertex index. readBlocks calls
 * parse, picks a model type, copies each usable record set into a newly sized Chart, and then
 * calls applyMode to set the display switches for that type. The public fields are the state the
 * two methods share: they hold the result of the latest parse, so readBlocks reads them only after
 * parse has returned true.
 */
import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Every readBlocks call runs parse, which replaces all list fields and resets the counts, so
 * results of an earlier read do not survive the next one.
 */
public class ObjLoader implements BlockReader {

    // int counts:
    public int vertexCount = 0;
    /**
     * Each count is reset by parse and incremented only when a record is kept, so it equals the
     * size of the matching Vector (vertexCount == vertices.size(), and so on); flagCount is the
     * number of mt values stored in flags.
     */
    public int normalCount = 0;
    public int texCoordCount = 0;
    public int paramCount = 0;
    public int lineCount = 0;
    public int faceCount = 0;
    public int flagCount = 0;

    // coordinate vectors:
    public Vector vertices;
    /**
     * One Color per valid vc line, in file order.
     */
    public Vector colors;
    /**
     * Entry k is the vertexCount at the moment color k was read, which is the index of the first
     * vertex it applies to; after parsing, one extra entry closes the last range.
     */
    public DataElement colorRanges;
    public Vector normals;
    public Vector texCoords;
    /**
     * Raw vd vectors in file order; readBlocks splits them into layers of vertexCount vectors
     * each.
     */
    public Vector paramVectors;

    // flag type and flags:
    public int[] flags;

    // face data:
    public int faceStart = -1;
    /**
     * Each face is a DataElement of zero-based vertex indices; texture and normal parts of the
     * face line are not stored here.
     */
    public Vector faces;
    public Vector faceGroups;
    /**
     * Closed after parsing only if it has slots; parse never fills faceGroups.
     */
    public DataElement faceRanges;

    // line data:
    public int lineStart = -1;
    /**
     * Each line record holds zero-based vertex indices, like faces.
     */
    public Vector lines;
    public Vector lineColors;
    /**
     * Entry k is the lineCount when line color k was read; the closing entry is set to the final
     * lineCount after parsing.
     */
    public DataElement lineColorRanges;

    /**
     * Sets display switches for the chart's modelType: 30 shows vertices, 32 adds lines and edges,
     * and 33 prepares filled faces with edges. Any other type, including 34, leaves the chart as
     * it is.
     */
    public static void applyMode(Chart chart) {
        switch (chart.modelType) {
            case 30:
                chart.setVerticesVisible(true);
                break;

            case 32:
                chart.setVerticesVisible(true);
                chart.drawLines = true;
                chart.setEdgesVisible(true);
                break;

            case 33:
                chart.prepareFaces();
                chart.setEdgesVisible(true);
                chart.fillItems = true;
                break;
        }
    }

    /**
     * Returns null for a null reader, a failed parse or an IOException; otherwise it returns a
     * one-element array holding the filled chart.
     */
    public final Chart[] readBlocks(BufferedReader r) {
        if (r == null)
            return null;

        try {
            if (!parse(r))
                return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        Chart chart = new Chart();
        // model type from the "mt" flags, else from the data that was read
        if (flagCount > 0 && flags[0] == 1)
            switch (flags[1]) {
                // flags[1] is the second mt value; when mt gave only one value, it is still 0 from
                // the new array, so the default branch picks type 30.
                case 1:
                    chart.setModelType(32);
                    break;
                case 2:
                    chart.setModelType(33);
                    break;
                case 3:
                    chart.setModelType(34);
                    break;
                default:
                    chart.setModelType(30);
                    break;
            }
        else if (faceCount > 0)
            chart.setModelType(33);
        else if (lineCount > 0)
            chart.setModelType(32);
        else
            chart.setModelType(30);

        // Defined in OBJ format:
        if (vertexCount > 0)                      // vertex coordinate vectors
        {
            // The dimension comes from the first vertex only; later vertices with more or fewer
            // components are still copied as they are.
            chart.setDimension(((Coordinates) vertices.elementAt
                    (0)).size());
            chart.setVertexCount(vertexCount);
            // Copies the parsed vertices into the chart's freshly sized array in file order, so
            // chart vertex i is the i-th v line.
            Enumeration e = vertices.elements();
            Coordinates tmp[] = chart.vertices;
            int i = 0;
            while (e.hasMoreElements())
                tmp[i++].copyFrom((Coordinates) e.nextElement());
        }
        // Normals are kept only when there is exactly one per vertex; otherwise they are dropped
        // and no normal array is allocated.
        if (normalCount > 0 && normalCount == vertexCount)             // normals
        {
            chart.allocateVertexVectors();
            Enumeration e = normals.elements();
            Coordinates tmp[] = chart.vertexVectors;
            int i = 0;
            while (e.hasMoreElements())
                tmp[i++].copyFrom((Coordinates) e.nextElement());
        }
        // Texture coordinates follow the same one-per-vertex rule as normals.
        if (texCoordCount > 0 && texCoordCount == vertexCount) {
            chart.allocateTexCoords();
            Enumeration e = texCoords.elements();
            Coordinates tmp[] = chart.vertexTexCoords;
            int i = 0;
            while (e.hasMoreElements())
                tmp[i++].copyFrom((Coordinates) e.nextElement());
        }
        // vd vectors are taken as whole layers of vertexCount vectors; for example, 8 vd lines
        // with 4 vertices give s = 2 layers, while 7 lines fail the modulo test and all are
        // ignored.
        if (paramCount > 0 && vertexCount > 0 && (paramCount % vertexCount) == 0) {
            int s = paramCount / vertexCount;
            chart.setVectorLayerCount(s);
            Coordinates tmp[][];
            Coordinates c;
            int n, i;
            Enumeration e = paramVectors.elements();
            for (n = 0; n < s; n++) {
                // The size of layer n is taken from its first vector, at index n * vertexCount.
                c = (Coordinates) paramVectors.elementAt(n * vertexCount);
                chart.allocateVectorLayer(n, vertexCount, c.size());
                tmp = chart.vectorLayers;
                i = 0;
                // The single enumeration runs across all layers, so layer n receives vectors
                // n*vertexCount through (n+1)*vertexCount-1; the parsed objects themselves are
                // stored, not copied.
                for (int x = 0; x < vertexCount; x++)
                    tmp[n][i++] = (Coordinates) e.nextElement();
            }
        }

        // Face data:
        if (faceCount > 0) {
            // Face indices are already zero-based and range-checked by parse.
            chart.setFaceStart(faceStart);
            chart.setItemCount(faceCount);
            Enumeration e = faces.elements();
            DataElement tmp[] = chart.items;
            int i = 0;
            while (e.hasMoreElements())
                tmp[i++].copyFrom((DataElement) e.nextElement());
        }

        // Line data:
        if (lineCount > 0) {
            // lineStart, like faceStart, is passed on as it is; parse never changes either one.
            chart.setLineStart(lineStart);
            chart.setLineCount(lineCount);
            Enumeration e = lines.elements();
            DataElement tmp[] = chart.lines;
            int i = 0;
            while (e.hasMoreElements())
                tmp[i++].copyFrom((DataElement) e.nextElement());
        }
        if (lineColors != null && lineColors.size() > 0) {
            chart.allocateLineColors();
            Color tmp[] = chart.lineColors;
            Color clr = (Color) lineColors.firstElement();
            int i = 0;
            for (int j = 0; j < lineColorRanges.get(0); j++)
                tmp[j] = clr;
            Enumeration e = lineColors.elements();
            while (e.hasMoreElements()) {
                clr = (Color) e.nextElement();
                // Color i covers lines from range i up to range i + 1; the closing entry written
                // by parse supplies the upper bound for the last color.
                for (int j = lineColorRanges.get(i); j < lineColorRanges.get(i + 1); j++)
                    tmp[j] = clr;
                i++;
            }
        }

        // Must run after setModelType, since it switches on chart.modelType.
        applyMode(chart);

        return new Chart[]
                {chart};
    }

    /**
     * Returns true only if the whole stream was read without a malformed line and every face or
     * line index lies within 0 to vertexCount - 1. Any exception inside the read loop, including
     * an overrun of a fixed-size buffer, also results in false.
     */
    public final boolean parse(BufferedReader br) throws IOException {
        // These caps bound the fixed buffers: at most 5 mt values, 4 components for v, vn, vt or
        // vd, and 200 indices per face or line; one more throws an index exception, and the catch
        // turns it into false.
        final int ATTSIZE = 5;
        final int VDIM = 3;
        final int MAXGROUP = 200;
        final int VSIZE = 4;
        int i;
        double[] vVector = new double[VSIZE];
        double[] nVector = new double[VSIZE];
        double[] cVector = new double[VSIZE];
        double[] dVector = new double[VSIZE];
        float fcolor[] = new float[VDIM];
        Color clr;
        DataElement element;
        int[] faceVertices = new int[MAXGROUP];
        int[] texIndices = new int[MAXGROUP];
        int[] lineVertices = new int[MAXGROUP];
        int[] normalIndices = new int[MAXGROUP];
        // Start values cover the empty case: with no faces or lines, minIndex stays 0 and maxIndex
        // stays -1, so the final range check passes even when there are no vertices.
        int minIndex = 0;
        int maxIndex = -1;

        vertices = new Vector();
        colors = new Vector();
        colorRanges = new DataElement();
        normals = new Vector();
        texCoords = new Vector();
        paramVectors = new Vector();
        faces = new Vector();
        faceGroups = new Vector();
        faceRanges = new DataElement();
        lines = new Vector();
        lineColors = new Vector();
        lineColorRanges = new DataElement();

        // With '/' made ordinary, "3/4/5" arrives as number, '/', number, '/', number, and end of
        // line arrives as its own token, which lets each command stop at its line end.
        StreamTokenizer tokenizer = new StreamTokenizer(br);
        tokenizer.eolIsSignificant(true);            // EOL is returned
        tokenizer.ordinaryChars('/', '/');         // / not a number
        // Text from '#' or '$' to the end of the line is discarded by the tokenizer.
        tokenizer.commentChar('#');
        tokenizer.commentChar('$');

        vertexCount = 0;
        normalCount = 0;
        texCoordCount = 0;
        paramCount = 0;
        lineCount = 0;
        faceCount = 0;
        flagCount = 0;

        try {
            readLoop:
            while (true)                         // until EOF
            {
                // A line must start with a word; blank lines are skipped, and the default case
                // rejects lines that start with a number or a symbol.
                switch (tokenizer.nextToken()) {
                    case StreamTokenizer.TT_EOL:
                        continue;                  // skip
                    case StreamTokenizer.TT_EOF:
                        break readLoop;          // kick out
                    case StreamTokenizer.TT_WORD:  // begin of cmd
                        if ("mt".equals(tokenizer.sval))  // model type and flags
                        {
                            flagCount = 0;
                            flags = new int[ATTSIZE];
                            // Reading stops at the first non-number token; that token is then
                            // handled by the skip-to-end-of-line loop below.
                            while (tokenizer.nextToken() == StreamTokenizer.TT_NUMBER)
                                flags[flagCount++] = (int) tokenizer.nval;
                        } else
                        if ("v".equals(tokenizer.sval))       // vertex data
                        {
                            i = 0;
                            while (tokenizer.nextToken() == StreamTokenizer.TT_NUMBER) {
                                // Returns the number token so NumberReader.readNumber starts from
                                // it rather than from the token after it.
                                tokenizer.pushBack();
                                vVector[i++] = NumberReader.readNumber(tokenizer);
                            }
                            // A keyword with no numbers adds nothing and leaves the counts
                            // unchanged.
                            if (i > 0)
                            {
                                vertexCount++;
                                Coordinates v = new Coordinates(i);
                                v.setValues(vVector, i);
                                vertices.addElement(v);
                            }
                        } else
                        if ("vc".equals(tokenizer.sval))       // vertex colors
                        {
                            i = 0;
                            while (tokenizer.nextToken() == StreamTokenizer.TT_NUMBER) {
                                tokenizer.pushBack();
                                fcolor[i++] = (float)NumberReader.readNumber(tokenizer);
                            }
                            // Only exactly three components make a color; a fourth component
                            // overruns fcolor and fails the parse.
                            if (i == 3) {
                                clr = new Color(fcolor[0], fcolor[1], fcolor[2]);
                                // The table grows by 1000 slots whenever fewer than two slots are
                                // free beyond the current colors, which keeps room for this entry
                                // and for the closing entry written after the loop.
                                if (colorRanges.size() <= colors.size() + 1)
                                    colorRanges.setSize(colors.size() + 1000);
                                colorRanges.setValue(colors.size(), vertexCount);
                                colors.addElement(clr);
                            }
                        } else
                        if ("vn".equals(tokenizer.sval))       // normals
                        {
                            i = 0;
                            while (tokenizer.nextToken() == StreamTokenizer.TT_NUMBER) {
                                tokenizer.pushBack();
                                nVector[i++] = NumberReader.readNumber(tokenizer);
                            }
                            if (i > 0)
                            {
                                normalCount++;
                                Coordinates v = new Coordinates(i);
                                v.setValues(nVector, i);
                                normals.addElement(v);
                            }
                        } else
                        if ("vt".equals(tokenizer.sval))      // texture coordinates
                        {
                            i = 0;
                            while (tokenizer.nextToken() == StreamTokenizer.TT_NUMBER) {
                                tokenizer.pushBack();
                                cVector[i++] = NumberReader.readNumber(tokenizer);
                            }
                            if (i > 0)
                            {
                                texCoordCount++;
                                Coordinates v = new Coordinates(i);
                                v.setValues(cVector, i);
                                texCoords.addElement(v);
                            }
                        } else
                        if ("vd".equals(tokenizer.sval))         // parametric coordinates
                        {
                            i = 0;
                            while (tokenizer.nextToken() == StreamTokenizer.TT_NUMBER) {
                                tokenizer.pushBack();
                                dVector[i++] = NumberReader.readNumber(tokenizer);
                            }
                            if (i > 0)
                            {
                                paramCount++;
                                Coordinates v = new Coordinates(i);
                                v.setValues(dVector, i);
                                paramVectors.addElement(v);
                            }
                        } else
                        if ("f".equals(tokenizer.sval) || "fo".equals(tokenizer.sval))  // faces
                        {
                            // A backslash right after the keyword is skipped along with the token
                            // after it, such as the line end, so the indices can start on the next
                            // line.
                            if (tokenizer.nextToken() == '\\')        // OBJ format error?
                                tokenizer.nextToken();              // ignore
                            else
                                tokenizer.pushBack();                 // push back token

                            i = 0;                                // very ugly read code
                            while (tokenizer.nextToken() == StreamTokenizer.TT_NUMBER) {
                                // File indices are 1-based and converted to 0-based here; index 0
                                // or a negative index becomes negative and later fails the
                                // minIndex check.
                                faceVertices[i] = (int) tokenizer.nval - 1;
                                tokenizer.nextToken();
                                // Accepts "v", "v/t", "v/t/n" and "v//n"; "v/" or a slash not
                                // followed by a number breaks out of the loop.
                                if (tokenizer.ttype == '/') {
                                    if (tokenizer.nextToken() == StreamTokenizer.TT_NUMBER) {
                                        texIndices[i] = (int) tokenizer.nval - 1;
                                        tokenizer.nextToken();
                                        if (tokenizer.ttype == '/') {
                                            if (tokenizer.nextToken() == StreamTokenizer.TT_NUMBER)
                                                normalIndices[i] = (int) tokenizer.nval - 1;
                                            else
                                                break;              // error, kick out
                                        } else
                                            tokenizer.pushBack();    // -3/4\s etc.
                                    } else if (tokenizer.ttype == '/') {    // -3//5\s etc.
                                        if (tokenizer.nextToken() == StreamTokenizer.TT_NUMBER)
                                            normalIndices[i] = (int) tokenizer.nval - 1;
                                        else
                                            break;              // error, kick out
                                    } else                          // -3/\s
                                        break;
                                } else  // -3\s
                                    tokenizer.pushBack();

                                // A vertex is counted only when its group ended cleanly; after a
                                // break, the index being read is dropped, and any earlier ones
                                // still form the face.
                                i++;
                            }
                            if (i > 0)                              // something was read
                            {
                                faceCount++;
                                for (int k = 0; k < i; k++) {
                                    // The extremes collect over every face and line so that one
                                    // range check after the loop covers them all.
                                    minIndex = Math.min(minIndex, faceVertices[k]);
                                    maxIndex = Math.max(maxIndex, faceVertices[k]);
                                }
                                element = new DataElement(i);
                                element.setValues(faceVertices, i);
                                faces.addElement(element);
                            }
                            // Consumes any tokens left on the face line, such as the one that
                            // ended the index loop, so the next loop pass starts at a new line.
                            while (tokenizer.ttype != '\n' && tokenizer.ttype != StreamTokenizer.TT_EOF)
                                tokenizer.nextToken();
                        } else
                        if ("l".equals(tokenizer.sval) || "lo".equals(tokenizer.sval))  // a (poly) line
                        {
                            // Same index grammar as faces; the texture and normal parts go into
                            // the shared scratch arrays and are not kept.
                            i = 0;                                // very ugly read code
                            while (tokenizer.nextToken() == StreamTokenizer.TT_NUMBER) {
                                lineVertices[i] = (int) tokenizer.nval - 1;
                                tokenizer.nextToken();
                                if (tokenizer.ttype == '/') {
                                    if (tokenizer.nextToken() == StreamTokenizer.TT_NUMBER) {
                                        texIndices[i] = (int) tokenizer.nval - 1;
                                        tokenizer.nextToken();
                                        if (tokenizer.ttype == '/') {
                                            if (tokenizer.nextToken() == StreamTokenizer.TT_NUMBER)
                                                normalIndices[i] = (int) tokenizer.nval - 1;
                                            else
                                                break;              // error, kick out
                                        } else
                                            tokenizer.pushBack();    // -3/4\s etc.
                                    } else if (tokenizer.ttype == '/') {    // -3//5\s etc.
                                        if (tokenizer.nextToken() == StreamTokenizer.TT_NUMBER)
                                            normalIndices[i] = (int) tokenizer.nval - 1;
                                        else
                                            break;              // error, kick out
                                    } else                          // -3/\s
                                        break;
                                } else  // -3\s
                                    tokenizer.pushBack();

                                i++;
                            }
                            if (i > 0)                              // something was read
                            {
                                lineCount++;
                                for (int k = 0; k < i; k++) {
                                    minIndex = Math.min(minIndex, lineVertices[k]);
                                    maxIndex = Math.max(maxIndex, lineVertices[k]);
                                }
                                element = new DataElement(i);
                                element.setValues(lineVertices, i);
                                lines.addElement(element);
                            }
                            while (tokenizer.ttype != '\n' && tokenizer.ttype != StreamTokenizer.TT_EOF)
                                tokenizer.nextToken();
                        } else
                        if ("lc".equals(tokenizer.sval))       // line colors
                        {
                            i = 0;
                            while (tokenizer.nextToken() == StreamTokenizer.TT_NUMBER) {
                                tokenizer.pushBack();
                                fcolor[i++] = (float)NumberReader.readNumber(tokenizer);
                            }
                            // Same three-component rule as vc; the range entry records how many
                            // lines came before this color.
                            if (i == 3) {
                                clr = new Color(fcolor[0], fcolor[1], fcolor[2]);
                                if (lineColorRanges.size() <= lineColors.size() + 1)
                                    lineColorRanges.setSize(lineColors.size() + 1000);
                                // For example, a color read after two l lines stores 2, so it
                                // starts at line index 2.
                                lineColorRanges.setValue(lineColors.size(), lineCount);
                                lineColors.addElement(clr);
                            }
                        } else
                        if ("g".equals(tokenizer.sval)) ;     // group, is ignored, as well all switches
                        // Every command, including unrecognized words and the ignored g, ends by
                        // skipping the rest of its line.
                        while (tokenizer.ttype != '\n' && tokenizer.ttype != StreamTokenizer.TT_EOF)
                            tokenizer.nextToken();
                        break;

                    // Also reached for a quoted string token, since the tokenizer still treats
                    // quotes as string delimiters.
                    default:
                        return false;                               // error
                }
            }
        } catch (Exception e1) {
            // Any exception is reported as a failed parse, and the fields keep whatever was read
            // up to that point.
            return false;
        }

        // For example, "f 1 2 5" with four vertices gives maxIndex 4 >= 4, so the parse fails.
        if (minIndex < 0 || maxIndex >= vertexCount)
            return false;

        // Closes the last color range at the final vertex count, so color k spans ranges k to k +
        // 1.
        if (colorRanges.size() > 0)
            colorRanges.setValue(colors.size(), vertexCount);
        if (faceRanges.size() > 0)
            faceRanges.setValue(faceGroups.size(), faceCount);
        // Closes the last line color range at lineCount, which readBlocks uses as the upper bound
        // for the last color.
        if (lineColorRanges.size() > 0)
            lineColorRanges.setValue(lineColors.size(), lineCount);

        return true;
    }

}
