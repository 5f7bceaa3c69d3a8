/*
 * Builds and lays out the three tick-marked axes of a 3D plot inside a bounding box.
 * setBoundsAndView stores the box corners and the view direction, and with auto-scaling on it
 * steps the unit size by factors of five. applyMode then picks which axis planes show filled bands
 * and calls one of three arrangement methods; each sets axis ranges, band extents, origins, label
 * layouts and tick directions from the box and from the sign of the view vector. Four slider
 * models mirror the major and minor units and tick counts, and onChange sends slider edits through
 * setUnits or setTickCounts before re-running the layout. The xAxis, yAxis and zAxis fields and
 * the axes array refer to the same three objects, so loops over axes and calls on the named fields
 * change the same state.
 */
import java.util.Enumeration;

/**
3D plotting axis collection.
 */
public final class Axes3D extends Chart2
{

    // Axis plot

        public TickPlot xAxis;
        public TickPlot yAxis;
        public TickPlot zAxis;

    // Local arrays

        public int axisCount;
        /**
         * Holds the same three TickPlot objects as xAxis, yAxis and zAxis, in that order; every
         * loop stops at axisCount, which the constructor sets to 3.
         */
        public TickPlot axes[];
        /**
         * Grown or shrunk by factors of five in setBoundsAndView; after each change it goes to
         * setUnits as the major unit, with half of it as the minor unit.
         */
        public double unitSize;
        /**
         * Default names handed to setAxisLabels in reset; index i labels axes[i].
         */
        public String axisLabels[] = {"x", "y", "z"};

    // Associated unit and tick count models

        public SliderModel majorUnits;
        public SliderModel minorUnits;
        public SliderModel majorTicks;
        public SliderModel minorTicks;

    // Plot orientation and bounds

        public Coordinates viewVector;  // view direction
        /**
         * Component i of corners[0] and corners[1] becomes the lower and upper range value of
         * axes[i] in every arrangement method.
         */
        public Coordinates corners[];   // opposing corners of the bounding box

    // Private computation

    private final double max3(double f1, double f2, double f3)
    {
        return Math.max(f1, Math.max(f2, f3));
    }

    /**
     * Stores the box and view that the arrangement methods read; with autoScale on it also
     * rescales unitSize so the largest box extent lies between 4 and 32 units. Example: unitSize 5
     * and a 500-wide box gives 500 > 160, so unitSize becomes 25 and the loop stops since 500 <=
     * 800; the unit sliders get range 0.1 to 1000 and the axes get units 25 and 12.5.
     */
    public final void setBoundsAndView(Coordinates c[], Coordinates v)
    {
        // Copy corners and view vector
        Coordinates.copy(corners, 0, c, 0, 2);
        viewVector.copyFrom(v);
        // Without auto-scaling the box and view are still stored, but units and slider ranges are
        // left alone.
        if (!autoScale)
            return;
        double sizeX = corners[1].get(0) - corners[0].get(0);
        double sizeY = corners[1].get(1) - corners[0].get(1);
        double sizeZ = corners[1].get(2) - corners[0].get(2);
        double size = max3(sizeX, sizeY, sizeZ);
        // With a = 8 the growth threshold is 32 units and the shrink threshold is 4 units.
        double a = 8;
        if (size > a * 4 * unitSize)
        {
            // The 1000000 cap ends the loop even when size is huge or infinite.
            do
                unitSize *= 5;
            while (size>a * 4 * unitSize && unitSize<1000000);
            // Both unit sliders get a range up to twice the box size, which is well above the unit
            // just chosen.
            majorUnits.setRange(0.1, 2 * size);
            minorUnits.setRange(0.1, 2 * size);
            setUnits(unitSize, unitSize / 2);
        }
        // This branch never fires after a growth step, since the loop only multiplied while size
        // exceeded 32 old units, leaving size above 6.4 new units. Shrink example: unitSize 5 and
        // size 1 gives 1 < 20, so unitSize goes to 1, then 0.2, and stops because 1 >= 0.8; the
        // sliders get ranges 0.01 to 2 and about 0.0033 to 2, and the axes get units 0.2 and 0.1.
        if (size < a / 2 * unitSize)
        {
            do
                unitSize /= 5;
            while (size<a / 2 * unitSize && unitSize>0.0001);
            majorUnits.setRange(size / 100, 2 * size);
            minorUnits.setRange(size / 300, 2 * size);
            setUnits(unitSize, unitSize / 2);
        }
     }

     // Axes3D Model

        public boolean autoScale; // rescale units to fit the bounds
        public int mode;

        /**
         * Restores defaults: all faces off, mode 2, auto-scaling on, units 1 and 0.5 on every
         * axis, and slider values copied from xAxis before their bounds are set. It reads the axes
         * and slider models, so it can run only after they exist.
         */
        public final void reset()
        {
            super.reset();
            for (int i=0; i<faceEnabled.length; i++)
                faceEnabled[i] = false;
            // setMode only records the mode and notifies listeners; the layout for it is built
            // later by applyMode.
            setMode(2);
            // unitSize starts at 5 for auto-scaling while the axes get units 1 and 0.5 below; the
            // two only meet when setBoundsAndView rescales.
            unitSize = 5;
            autoScale = true;
            xAxis.reset();
            yAxis.reset();
            zAxis.reset();
            xAxis.setTickLabelStyle(0, 3, 1,2);
            yAxis.setTickLabelStyle(0, 3, 1,2);
            zAxis.setTickLabelStyle(-5, 0, 2,1);
            setAxisLabels(axisLabels);
            setLabelsVisible(true);
            // Units go to the axes before the slider models are reset, so the slider values are
            // read back from xAxis afterwards.
            setUnits(1,0.5);
            majorUnits.reset();
            minorUnits.reset();
            majorTicks.reset();
            minorTicks.reset();
            majorUnits.setValue(xAxis.getMajorUnit());
            minorUnits.setValue(xAxis.getMinorUnit());
            majorTicks.setValue(xAxis.getMajorTickCount());
            minorTicks.setValue(xAxis.getMinorTickCount());
            majorUnits.setBounds(0.1, 60, 0.1, 1);
            minorUnits.setBounds(0.1, 30, 0.1, 1);
            majorTicks.setBounds(0, 60, 1,2);
            minorTicks.setBounds(0, 30, 1,2);
        }

        /**
         * Stores the mode and calls updateAxis on each registered AxisListener once per axis, with
         * direction -1 in mode 1 and +1 in every other mode; when there is no listener enumeration
         * it returns after storing.
         */
        public final void setMode(int mode)
        {
            this.mode = mode;
            Enumeration listeners = super.listeners();
            if (listeners == null)
                return;
            // Mode 1 flips the axis direction for listeners
            int direction = 1;
            if (this.mode == 1)
                direction = -1;
            while (listeners.hasMoreElements())
            {
                AxisListener listener = (AxisListener) listeners.nextElement();
                for (int i=0; i<axisCount; i++)
                    listener.updateAxis(direction, axes[i]);
            }
        }

    // Alignment mode

        private final double minPositive(double a, double b, double c)
        {
            // Returns the smallest strictly positive argument, or c when none is positive; for
            // example (0, 4, 2) gives 2 and (0, -1, 0) gives 0. Zero-width box dimensions are thus
            // skipped when tick bands are sized.
            double min = Double.MAX_VALUE;
            if (a>0 && a<min)
                min = a;
            if (b>0 && b<min)
                min = b;
            if (c>0 && c<min)
                min = c;
            if (min==Double.MAX_VALUE)
                min = c;
            return min;
        }

        /**
         * Pushes the units to every axis, then keeps each slider able to hold its value: when the
         * value comes within 0.5 of the slider's high end, the range becomes 0.1 up to twice the
         * value. Example: high 60 and major 59.7 gives range 0.1 to 119.4.
         */
        public final void setUnits(double major, double minor)
        {
            for (int i=0; i<axisCount; i++)
                axes[i].adjustUnits(major, minor);
            if (major>=majorUnits.high-0.5)
                majorUnits.setRange(0.1, 2 * major);
            if (minor>=minorUnits.high-0.5)
                minorUnits.setRange(0.1, 2 * minor);
            majorUnits.setValue(major);
            minorUnits.setValue(minor);
        }

        /**
         * Tick counts go to every axis and are mirrored into the tick sliders; unlike setUnits,
         * this leaves slider ranges unchanged.
         */
        public final void setTickCounts(int major, int minor)
        {
            for (int i=0; i<axisCount; i++)
                axes[i].setTickCounts(major, minor);
            majorTicks.setValue(major);
            minorTicks.setValue(minor);
        }


    // 3D face rendering mode
        public boolean[] faceEnabled = new boolean[6];

        /**
         * faceEnabled[2i] and faceEnabled[2i+1] drive the first and second bands of axes[i]; the
         * pairs 0/3, 2/5 and 4/1 are the faces set up in the x-y, y-z and z-x planes by the
         * arrangement methods. For example setFaces(true, true, false) leaves only faces 0 and 3
         * on, and switches the z axis off.
         */
        public final void setFaces(boolean showX, boolean showY, boolean showZ)
        {
            // a face shows unless one of its two axes is off
            for (int i=0; i<faceEnabled.length; i++)
                faceEnabled[i] = true;
            if (!showX)
                faceEnabled[0] = faceEnabled[3] = showX;
            if (!showX)
                faceEnabled[4] = faceEnabled[1] = showX;
            if (!showY)
                faceEnabled[0] = faceEnabled[3] = showY;
            if (!showY)
                faceEnabled[2] = faceEnabled[5] = showY;

            if (!showZ)
                faceEnabled[2] = faceEnabled[5] = showZ;
            if (!showZ)
                faceEnabled[4] = faceEnabled[1] = showZ;

            xAxis.setEnabled(showX);
            yAxis.setEnabled(showY);
            zAxis.setEnabled(showZ);
        }

        /**
         * Each array needs at least four entries, which become the four label-layout arguments of
         * its axis.
         */
        public final void setAxisOrders(int ox[], int oy[], int oz[])
        {
            xAxis.setLabelLayout(ox[0], ox[1], ox[2], ox[3]);
            yAxis.setLabelLayout(oy[0], oy[1], oy[2], oy[3]);
            zAxis.setLabelLayout(oz[0], oz[1], oz[2], oz[3]);
        }

        /**
         * labels must have at least axisCount entries; labels[i] goes to axes[i].
         */
        public final void setAxisLabels(String labels[])
        {
            for (int i=0; i<axisCount; i++)
                axes[i].setLabel(labels[i]);
        }

        public final void setLabelsVisible(boolean b)
        {
            for (int i=0; i<axisCount; i++)
                axes[i].showLabel = b;
        }

        /**
         * Adds a short tick band to each axis whose own two faces are both off, chosen by a
         * per-axis code: 0 and +1 give a positive band in slot 0 and slot 1, -1 and -2 a negative
         * band in slot 0 and slot 1, and any other code adds nothing. Band flags are only ever set
         * true here.
         */
        public final void setTickDirections(int x, int y, int z)
        {
            double minLength = minPositive(corners[1].get(0) - corners[0].get(0),
                corners[1].get(1) - corners[0].get(1),
                corners[1].get(2) - corners[0].get(2));
            // Band length and offset scale with the smallest positive box extent: a 10 by 20 by 40
            // box gives M = 0.6 and m = 0.3.
            double M = 0.06 * minLength; // band length
            double m = 0.03 * minLength; // band offset
            // faceEnabled[0] and [1] are the x axis's own bands, so the x axis gets a tick band
            // only when neither is shown as a face.
            if (!faceEnabled[1] && !faceEnabled[0])
                switch (x)
                {
                case 0:
                    xAxis.setBandLength(0,  M, 0);
                    xAxis.setBandOffset(0,  m, 0);
                    xAxis.showFirstBand = true;
                    break;
                case + 1:
                    xAxis.setBandLength(0,  M, 1);
                    xAxis.setBandOffset(0,  m, 1);
                    xAxis.showSecondBand = true;
                    break;
                case -1:
                    xAxis.setBandLength(0, -M, 0);
                    xAxis.setBandOffset(0, -m, 0);
                    xAxis.showFirstBand = true;
                    break;
                case -2:
                    xAxis.setBandLength(0, -M, 1);
                    xAxis.setBandOffset(0, -m, 1);
                    xAxis.showSecondBand = true;
                    break;
                }
            if (!faceEnabled[3] && !faceEnabled[2])
                switch (y)
                {
                case 0:
                    yAxis.setBandLength(0,  M, 0);
                    yAxis.setBandOffset(0,  m, 0);
                    yAxis.showFirstBand = true;
                    break;
                case + 1:
                    yAxis.setBandLength(0,  M, 1);
                    yAxis.setBandOffset(0,  m, 1);
                    yAxis.showSecondBand = true;
                    break;
                case -1:
                    yAxis.setBandLength(0, -M, 0);
                    yAxis.setBandOffset(0, -m, 0);
                    yAxis.showFirstBand = true;
                    break;
                case -2:
                    yAxis.setBandLength(0, -M, 1);
                    yAxis.setBandOffset(0, -m, 1);
                    yAxis.showSecondBand = true;
                    break;
                }
            if (!faceEnabled[5] && !faceEnabled[4])
                switch (z)
                {
                case 0:
                    zAxis.setBandLength(0,  M, 0);
                    zAxis.setBandOffset(0,  m, 0);
                    zAxis.showFirstBand = true;
                    break;
                case + 1:
                    zAxis.setBandLength(0,  M, 1);
                    zAxis.setBandOffset(0,  m, 1);
                    zAxis.showSecondBand = true;
                    break;
                case -1:
                    zAxis.setBandLength(0, -M, 0);
                    zAxis.setBandOffset(0, -m, 0);
                    zAxis.showFirstBand = true;
                    break;
                case -2:
                    zAxis.setBandLength(0, -M, 1);
                    zAxis.setBandOffset(0, -m, 1);
                    zAxis.showSecondBand = true;
                    break;
                }
        }

    // Axis arrangement strategies

        /**
        Places all axes at the origin and chooses label layouts from the
        view direction.
         */
        public final void arrangeDefault()
        {
            int i;

            // Every axis starts at the world origin and spans its coordinate of the stored
            // corners, so these are whatever setBoundsAndView last stored.
            for (i=0; i<axisCount; i++)
            {
                // Set origin
                axes[i].setOrigin(new Coordinates(0, 0, 0));
                // Set axis limits
                axes[i].range.coords[0] = corners[0].get(i);
                axes[i].range.coords[1] = corners[1].get(i);
            }
            // Set axes in plane orientations
            if (faceEnabled[0] && faceEnabled[3])
            {
                // When both x-y faces are on, each axis's band is bounded by the other axis's
                // range, passed as max then min.
                xAxis.setBandOffset(yAxis.getRangeMax(), yAxis.getRangeMin(), 0);
                yAxis.setBandOffset(xAxis.getRangeMax(), xAxis.getRangeMin(), 1);
                xAxis.setBandLength(yAxis.getRangeMax(), yAxis.getRangeMin(), 0);
                yAxis.setBandLength(xAxis.getRangeMax(), xAxis.getRangeMin(), 1);
            }
            if (faceEnabled[2]&&faceEnabled[5])
            {
                yAxis.setBandOffset(zAxis.getRangeMax(), zAxis.getRangeMin(), 0);
                zAxis.setBandOffset(yAxis.getRangeMax(), yAxis.getRangeMin(), 1);
                yAxis.setBandLength(zAxis.getRangeMax(), zAxis.getRangeMin(), 0);
                zAxis.setBandLength(yAxis.getRangeMax(), yAxis.getRangeMin(), 1);
            }
            if (faceEnabled[4] && faceEnabled[1])
            {
                zAxis.setBandOffset(xAxis.getRangeMax(), xAxis.getRangeMin(), 0);
                xAxis.setBandOffset(zAxis.getRangeMax(), zAxis.getRangeMin(), 1);
                zAxis.setBandLength(xAxis.getRangeMax(), xAxis.getRangeMin(), 0);
                xAxis.setBandLength(zAxis.getRangeMax(), zAxis.getRangeMin(), 1);
            }
            // Label orientations follow the view direction
            double vx = viewVector.get(0);
            double vy = viewVector.get(1);
            double vz = viewVector.get(2);
            // The signs of vx and vy pick one of four quadrants, each with its own four-entry
            // label layouts; a view with vz > 0 also changes the first and last z entries.
            if (vx<=0 && vy<=0)
            {
                int o1[] = {+1, +2, -7, +3};
                int o2[] = {+1, +0, +7, +3};
                int o3[] = {+1, +0, -3, -7};
                if (vz>0)
                {
                    o3[0] = 0;
                    o3[3] = 0xe;
                }
                setAxisOrders(o1,o2,o3);
            }
            else if (vx<=0 && vy>0)
            {
                int o1[] = {+1, +0, +7, +3};
                int o2[] = {+0, +2, -7, +3};
                int o3[] = {+1, +0, -3, -7};
                if (vz>0)
                {
                    o3[0] = 0;
                    o3[3] = 0xe;
                }
                setAxisOrders(o1,o2,o3);
            }
            else if (vx>0 && vy<=0)
            {
                int o1[] = {+0, +0, +7, +3};
                int o2[] = {+1, +2, -7, +3};
                int o3[] = {+1, +0, -3, -7};
                if (vz>0)
                {
                    o3[0] = 0;
                    o3[3] = 0xe;
                }
                setAxisOrders(o1,o2,o3);
            }
            else
            {
                int o1[] = {+0, +2, -7, +3};
                int o2[] = {+0, +0, +7, +3};
                int o3[] = {+1, +0, -3, -7};
                if (vz>0)
                {
                    o3[0] = 0;
                    o3[3] = 0xe;
                }
                setAxisOrders(o1,o2,o3);
            }
            // Tick bands apply only to axes with both faces off, so with all faces on this adds
            // nothing; in mode 3 only the z axis qualifies and gets a positive slot-0 band from
            // its code 0.
            setTickDirections(0,1,0);

        }

        /**
        Places each axis on an edge of the bounding box chosen by the
        view direction.
         */
        public final void arrangeAxes()
        {
            int i;

            // Unlike arrangeDefault, bands run from 0 to the partner axis's extent rather than
            // between absolute max and min, and origins move onto box edges.
            for (i=0; i<axisCount; i++)
            {
                // Set axis limits
                axes[i].range.coords[0] = corners[0].get(i);
                axes[i].range.coords[1] = corners[1].get(i);
            }
            // Translate offset and orientation bounds into local variables
            double sizeX = xAxis.getRangeMax() - xAxis.getRangeMin();
            double sizeY = yAxis.getRangeMax() - yAxis.getRangeMin();
            double sizeZ = zAxis.getRangeMax() - zAxis.getRangeMin();
            // Set axes in plane orientations
            if (faceEnabled[0] && faceEnabled[3])
            {
                xAxis.setBandOffset(0.0, sizeY, 0);
                yAxis.setBandOffset(0.0, sizeX, 1);
                xAxis.setBandLength(0.0, sizeY, 0);
                yAxis.setBandLength(0.0, sizeX, 1);
            }
            if (faceEnabled[2] && faceEnabled[5])
            {
                yAxis.setBandOffset(0.0, sizeZ, 0);
                zAxis.setBandOffset(0.0, sizeY, 1);
                yAxis.setBandLength(0.0, sizeZ, 0);
                zAxis.setBandLength(0.0, sizeY, 1);
            }
            if (faceEnabled[4] && faceEnabled[1])
            {
                zAxis.setBandOffset(0.0, sizeX, 0);
                xAxis.setBandOffset(0.0, sizeZ, 1);
                zAxis.setBandLength(0.0,  sizeX, 0);
                xAxis.setBandLength(0.0, sizeZ, 1);
            }
            // Position axes tails and label orientations
            double vx = viewVector.get(0);
            double vy = viewVector.get(1);
            // Each origin keeps 0 in its own coordinate and takes the others from a corner: the x
            // component from corners[1] when vx > 0, the y component from corners[1] when vy > 0,
            // otherwise from corners[0]; the z component always comes from corners[0].
            if (vx<=0 && vy<=0)
            {
                xAxis.setOrigin(new Coordinates(0, corners[0].get(1), corners[0].get(2)));
                yAxis.setOrigin(new Coordinates(corners[0].get(0), 0, corners[0].get(2)));
                zAxis.setOrigin(new Coordinates(corners[0].get(0), corners[0].get(1), 0));
                int o1[] = {+1, +1, -7, +3};
                int o2[] = {+1, +0, +7, +3};
                int o3[] = {+1, +0, -3, -7};
                setAxisOrders(o1,o2,o3);
                setTickDirections(0, +1, +1);
            }
            else if (vx<=0 && vy>0)
            {
                xAxis.setOrigin(new Coordinates(0, corners[1].get(1), corners[0].get(2)));
                yAxis.setOrigin(new Coordinates(corners[0].get(0), 0, corners[0].get(2)));
                zAxis.setOrigin(new Coordinates(corners[0].get(0), corners[1].get(1), 0));
                int o1[] = {+1, +0, +7, +3};
                int o2[] = {+0, +1, -7, +3};
                int o3[] = {+1, +0, -3, -7};
                setAxisOrders(o1,o2,o3);
                // Direction vectors are set only for planes whose faces are on; applyMode zeroes
                // all of them beforehand, so none carry over between layouts.
                if (faceEnabled[0] && faceEnabled[3])
                    xAxis.setLowerDirection(0, -sizeY, 0);
                if (faceEnabled[2] && faceEnabled[5])
                    zAxis.setUpperDirection(0, -sizeY, 0);
                setTickDirections(-1,+1, 0);
            }
            else if (vx>0 && vy<=0)
            {
                xAxis.setOrigin(new Coordinates(0, corners[0].get(1), corners[0].get(2)));
                yAxis.setOrigin(new Coordinates(corners[1].get(0), 0, corners[0].get(2)));
                zAxis.setOrigin(new Coordinates(corners[1].get(0), corners[0].get(1), 0));
                int o1[] = {+0, +0, +7, +3};
                int o2[] = {+1, +1, -7, +3};
                int o3[] = {+1, +0, -3, -7};
                setAxisOrders(o1,o2,o3);
                if (faceEnabled[0] && faceEnabled[3])
                    yAxis.setUpperDirection(-sizeX, 0, 0);
                if (faceEnabled[4] && faceEnabled[1])
                    zAxis.setLowerDirection(-sizeX, 0, 0);
                setTickDirections(0, -2, -1);
            }
            else
            {
                xAxis.setOrigin(new Coordinates(0, corners[1].get(1), corners[0].get(2)));
                yAxis.setOrigin(new Coordinates(corners[1].get(0), 0, corners[0].get(2)));
                zAxis.setOrigin(new Coordinates(corners[1].get(0), corners[1].get(1), 0));
                int o1[] = {+0, +1, -7, +3};
                int o2[] = {+0, +0, +7, +3};
                int o3[] = {+1, +0, -3, -7};
                setAxisOrders(o1,o2,o3);
                if (faceEnabled[0] && faceEnabled[3])
                {
                    xAxis.setLowerDirection(0, -sizeY, 0);
                    yAxis.setUpperDirection(-sizeX, 0, 0);
                }
                if (faceEnabled[4] && faceEnabled[1])
                    zAxis.setLowerDirection(-sizeX, 0, 0);
                if (faceEnabled[2] && faceEnabled[5])
                    zAxis.setUpperDirection(0, -sizeY, 0);
                setTickDirections(-1, -2, -2);
            }
        }

        /**
        Places each axis on an edge of the bounding box chosen by the
        view direction, with wider label layouts.
         */
        public final void arrangeScaled()
        {
            int i;

            for (i=0; i<axisCount; i++)
            {
                // Set axis limits
                axes[i].range.coords[0] = corners[0].get(i);
                axes[i].range.coords[1] = corners[1].get(i);
            }
            // Translate offset and orientation bounds into local variables
            double sizeX = xAxis.getRangeMax() - xAxis.getRangeMin();
            double sizeY = yAxis.getRangeMax() - yAxis.getRangeMin();
            double sizeZ = zAxis.getRangeMax() - zAxis.getRangeMin();
            // Set axes in plane orientations
            if (faceEnabled[0] && faceEnabled[3])
            {
                xAxis.setBandOffset(0.0, sizeY, 0);
                yAxis.setBandOffset(0.0, sizeX, 1);
                xAxis.setBandLength(0.0, sizeY, 0);
                yAxis.setBandLength(0.0, sizeX, 1);
            }
            if (faceEnabled[2] && faceEnabled[5])
            {
                yAxis.setBandOffset(0.0, sizeZ, 0);
                zAxis.setBandOffset(0.0, sizeY, 1);
                yAxis.setBandLength(0.0, sizeZ, 0);
                zAxis.setBandLength(0.0, sizeY, 1);
            }
            if (faceEnabled[4] && faceEnabled[1])
            {
                zAxis.setBandOffset(0.0, sizeX, 0);
                xAxis.setBandOffset(0.0, sizeZ, 1);
                zAxis.setBandLength(0.0, sizeX, 0);
                xAxis.setBandLength(0.0, sizeZ, 1);
            }
            // Position axes tails and label orientations
            int labelOffset = 10;
            double vx = viewVector.get(0);
            double vy = viewVector.get(1);
            double vz = viewVector.get(2);
            if (vx<=0 && vy<=0)
            {
                // For vx <= 0 and vy <= 0 the x axis sits at the upper y edge and the y axis at
                // the upper x edge, both at the lower z.
                xAxis.setOrigin(new Coordinates(0, corners[1].get(1), corners[0].get(2)));
                yAxis.setOrigin(new Coordinates(corners[1].get(0), 0, corners[0].get(2)));
                zAxis.setOrigin(new Coordinates(corners[1].get(0), corners[0].get(1), 0));
                setAxisOrders(new int[]{2, 0, labelOffset, labelOffset},
                    new int[]{2, 2, -labelOffset, labelOffset},
                    new int[]{2, 2, -labelOffset, labelOffset});
                if (faceEnabled[0] && faceEnabled[3])
                {
                    xAxis.setLowerDirection(0, -sizeY, 0);
                    yAxis.setUpperDirection(-sizeX, 0, 0);
                }
                if (faceEnabled[4] && faceEnabled[1])
                {
                    zAxis.setLowerDirection(-sizeX, sizeY, 0);
                }
                setTickDirections(-1, -2, 1);
            }
            else if (vx<=0 && vy>0)
            {
                xAxis.setOrigin(new Coordinates(0, corners[0].get(1), corners[0].get(2)));
                yAxis.setOrigin(new Coordinates(corners[1].get(0), 0, corners[0].get(2)));
                zAxis.setOrigin(new Coordinates(corners[0].get(0), corners[0].get(1), 0));
                setAxisOrders(new int[]{2, 2, -labelOffset, labelOffset},
                    new int[]{2, 0, labelOffset, labelOffset},
                    new int[]{2, 2, -labelOffset, labelOffset});
                if (faceEnabled[0] && faceEnabled[3])
                {
                    yAxis.setUpperDirection(-sizeX, 0, 0);
                }
                if (faceEnabled[2] && faceEnabled[5])
                {
                    zAxis.setUpperDirection(sizeX, 0, 0);
                }
                setTickDirections(0, -2, 0);
            }
            else if (vx>0 && vy<=0)
            {
                xAxis.setOrigin(new Coordinates(0, corners[1].get(1), corners[0].get(2)));
                yAxis.setOrigin(new Coordinates(corners[0].get(0), 0, corners[0].get(2)));
                zAxis.setOrigin(new Coordinates(corners[1].get(0), corners[1].get(1), 0));
                setAxisOrders(new int[]{2, 2, -labelOffset, labelOffset},
                    new int[]{2, 0, labelOffset, labelOffset},
                    new int[]{2, 2, -labelOffset, labelOffset});
                if (faceEnabled[0] && faceEnabled[3])
                    xAxis.setLowerDirection(0, -sizeY, 0);
                if (faceEnabled[4] && faceEnabled[1])
                    zAxis.setLowerDirection(-sizeX, 0, 0);
                if (faceEnabled[2] && faceEnabled[5])
                {
                    zAxis.setUpperDirection(-sizeX, -sizeY, 0);
                }
                setTickDirections(-1, 1, -1);
            }
            else
            {
                xAxis.setOrigin(new Coordinates(0, corners[0].get(1), corners[0].get(2)));
                yAxis.setOrigin(new Coordinates(corners[0].get(0), 0, corners[0].get(2)));
                zAxis.setOrigin(new Coordinates(corners[0].get(0), corners[1].get(1), 0));
                setAxisOrders(new int[]{2, 0, labelOffset, labelOffset},
                    new int[]{2, 2, -labelOffset, labelOffset},
                    new int[]{2, 2, -labelOffset, labelOffset});
                if (faceEnabled[4] && faceEnabled[1])
                    zAxis.setLowerDirection(0, -sizeY, 0);
                if (faceEnabled[2] && faceEnabled[5])
                    zAxis.setUpperDirection(0, -sizeY, 0);
                setTickDirections(0, 1, -2);
            }
        }

        // Label layout shared by all axes in the reduced-face modes
        public final int[] cubeOrder = { 1, 0, 7, 3};

        /**
         * Rebuilds the whole layout for the current mode: clears every band direction, seeds band
         * visibility, sets faces, runs an arrangement, and in modes 3 to 8 replaces all label
         * layouts with cubeOrder.
         */
        public final void applyMode()
        {
            xAxis.setLowerDirection(0,0,0);
            xAxis.setUpperDirection(0,0,0);
            yAxis.setLowerDirection(0,0,0);
            yAxis.setUpperDirection(0,0,0);
            zAxis.setLowerDirection(0,0,0);
            zAxis.setUpperDirection(0,0,0);

            // Visibility is seeded from faceEnabled as it stands on entry, before setFaces below
            // rewrites it; setTickDirections inside the arrangement can then only switch flags on.
            xAxis.showSecondBand = faceEnabled[1];
            yAxis.showSecondBand = faceEnabled[3];
            zAxis.showSecondBand = faceEnabled[5];
            xAxis.showFirstBand = faceEnabled[0];
            yAxis.showFirstBand = faceEnabled[2];
            zAxis.showFirstBand = faceEnabled[4];

            // Modes 0 to 2 keep all faces and differ only in arrangement; 3 to 5 use
            // arrangeDefault and 6 to 8 arrangeAxes, with the z, x and y axis switched off in
            // turn; any other value falls back to mode 0.
            switch (mode)
            {
                case 0:
                     setFaces(true, true, true);
                     arrangeDefault();
                     break;
                case 1:
                     setFaces(true, true, true);
                     arrangeAxes();
                     break;
                case 2:
                    setFaces(true, true, true);
                    arrangeScaled();
                    break;
                case 3:
                     setFaces(true, true, false);
                     arrangeDefault();
                    setAxisOrders(cubeOrder, cubeOrder, cubeOrder);
                    break;
                case 4:
                    setFaces(false, true, true);
                    arrangeDefault();
                    setAxisOrders(cubeOrder, cubeOrder, cubeOrder);
                    // With x off, only the x axis has both its faces off, so just the x code, 0,
                    // takes effect.
                    setTickDirections(0, 0, 1);
                    break;
                case 5:
                    setFaces(true, false, true);
                    arrangeDefault();
                    setAxisOrders(cubeOrder, cubeOrder, cubeOrder);
                    // With y off, only the y axis has both its faces off, so just the y code, 0,
                    // takes effect.
                    setTickDirections(1, 0, 0);
                    break;
                case 6:
                    setFaces(true, true, false);
                    arrangeAxes();
                    setAxisOrders(cubeOrder, cubeOrder, cubeOrder);
                    break;
                case 7:
                    setFaces(false, true, true);
                    arrangeAxes();
                    setAxisOrders(cubeOrder, cubeOrder, cubeOrder);
                    setTickDirections(0, 0, 1);
                    break;
                case 8:
                    setFaces(true, false, true);
                    arrangeAxes();
                    setAxisOrders(cubeOrder, cubeOrder, cubeOrder);
                    setTickDirections(1, 0, 0);
                    break;
                default:
                    // Same as case 0.
                    setFaces(true, true, true);
                    arrangeDefault();
                    break;
            }
        }

    // Construction

        public Axes3D(int id)
        {
            super(id);
            super.setType(7);
            setName("Axes");
            // The initial view has vx and vy zero, so the arrangement methods take their vx <= 0,
            // vy <= 0 branch until another view is stored.
            viewVector = new Coordinates(0,0,-1);
            corners = new Coordinates[2];
            corners[0] = new Coordinates(3);
            corners[1] = new Coordinates(3);
            // Associate axis position with x,y,z planes
            Coordinates X = new Coordinates(1, 0, 0);
            Coordinates Y = new Coordinates(0, 1, 0);
            Coordinates Z = new Coordinates(0, 0, 1);
            // Each axis is paired with the next unit direction in cyclic order, x with y, y with z
            // and z with x, the same pairing the face planes use.
            xAxis = new TickPlot(X,Y);
            yAxis = new TickPlot(Y,Z);
            zAxis = new TickPlot(Z,X);
            axisCount = 3;
            axes = new TickPlot[3];
            axes[0] = xAxis;
            axes[1] = yAxis;
            axes[2] = zAxis;
            majorUnits = new SliderModel("Major Units", this);
            minorUnits = new SliderModel("Minor Units", this);
            majorTicks = new SliderModel("Major Hashings", this);
            minorTicks = new SliderModel("Minor Hashings", this);
            // Called last because reset reads the axes, the axes array and all four slider models
            // built above.
            reset();
        }

        // Responding to events ...

        public final boolean onChange(Object source)
        {
            // A change on this object re-runs the full layout, lets each axis react to itself,
            // then passes on to the base class.
            if (source == this)
            {
                applyMode();
                xAxis.onChange(xAxis);
                yAxis.onChange(yAxis);
                zAxis.onChange(zAxis);
                return super.onChange(this);
            }
            // Slider edits are applied first, then onChange runs again with this as source so the
            // layout is rebuilt with the new values.
            if (source == majorUnits || source == minorUnits)
            {
                setUnits(majorUnits.getValue(), minorUnits.getValue());
                return onChange(this);
            }
            if (source == majorTicks || source == minorTicks)
            {
                // Tick slider values are cast to int, dropping any fraction: 4.9 becomes 4.
                setTickCounts((int) majorTicks.value, (int) minorTicks.value);
                return onChange(this);
            }
            // Any other source goes straight to the base class without laying the axes out again.
            return super.onChange(source);
        }

}
