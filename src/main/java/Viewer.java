import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Starts the viewer: +N / -N turn ChartModel feature N (N < 50) or SurfacePlot flag N (N >= 50)
 * on or off; every other argument is a file to show (.obj, .byu).
 */
public class Viewer {

	// the reader that the file's extension picks
	public static BlockReader readerFor(String file) {
		String lower = file.toLowerCase();
		if (lower.endsWith(".obj")) return new ObjLoader();
		if (lower.endsWith(".byu")) return new TextBlockReader();
		return new EmptyBlockReader();
	}

	// reads the files and flags of the arguments into the grid, and sets up the axes
	public static Axes3D load(String[] args, Grid grid, ChartModel model) {
		Vector flags = new Vector();
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg.matches("[+-][0-9]+")) {
				int n = Integer.parseInt(arg.substring(1));
				boolean on = arg.charAt(0) == '+';
				if (n < 50) model.setFeature(n, on);
				else flags.addElement(arg);
				continue;
			}
			Chart[] charts = null;
			try (BufferedReader reader = new BufferedReader(new FileReader(arg))) {
				charts = readerFor(arg).readBlocks(reader);
			} catch (IOException e) {
			}
			if (charts == null || charts.length == 0) {
				System.err.println("cannot read " + arg);
				continue;
			}
			for (int j = 0; j < charts.length; j++) {
				Chart chart = charts[j];
				chart.setName(new File(arg).getName());
				ObjLoader.applyMode(chart);
				SurfacePlot plot = new SurfacePlot(chart.dimension);
				plot.setController(chart);
				grid.view.addItem(plot);
			}
		}
		SurfacePlot[] plots = grid.view.getAllItems();
		for (int i = 0; i < flags.size(); i++) {
			String flag = (String) flags.elementAt(i);
			for (int j = 0; j < plots.length; j++) plots[j].setSyncedFlag(Integer.parseInt(flag.substring(1)), flag.charAt(0) == '+');
		}
		model.applyTo(grid);
		Axes3D axes = new Axes3D(1);
		axes.owner = grid;
		axes.addListener(grid);
		axes.setBoundsAndView(grid.view.computeBounds(), grid.getViewVector());
		axes.setMode(axes.mode);
		axes.onChange(axes);
		// the units of setBoundsAndView, now that the axes span the data
		axes.setUnits(axes.unitSize, axes.unitSize / 2);
		return axes;
	}

	public static void main(String[] args) {
		Grid grid = new Grid();
		grid.setSize(800, 600);
		load(args, grid, new ChartModel());
		Frame frame = new Frame("Viewer");
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		frame.add(grid);
		frame.pack();
		frame.setVisible(true);
	}
}
