import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.util.Enumeration;
import java.util.Vector;

public final class ChartView extends Task
{
///////////////
// variables //
///////////////

public int dimensions;                     // total dimension
public int sampleCount;               // total number of values in all data sets
public double[] values;           // Z values of all data sets
public int[][] ranges;   // per data set: first index, last index and number of values
public int capacity;
public SurfacePlot selected;
public int count;
public Coordinates[] bounds;             // upper and low limits of data set 
                                    // computed globally for all of data sets
public Coordinates offset;
public SurfacePlot[] items;               // data sets being handled
public int currentIndex;

public DataElement[] bufferCache;
public int level = 4;
public int[] order;
public Vector auxiliaryItems;

public boolean hasDynamic = false; // some data set needs the scan buffers
public static Coordinates lightDirection;
public static Coordinates viewLight;
public boolean hasFlagged = false;
public static int sharedMin, sharedMax;

public int state = SurfacePlot.stateCreated;

// off-screen image

public transient Image image;
public int height, width;
public transient MemoryImageSource source;
public DataElement pixels = new DataElement(),  // on-screen pixels
                   backPixels = new DataElement(); // saved background pixels
public boolean usesImage = false;
public int cachedRgb = -1;
public boolean transparent = false;

static
{
	lightDirection = new Coordinates(0,0.7071,0.7071,0);
	viewLight = new Coordinates(0,0.7071,0.7071,0);
}

//******************************************************************************
//                                getValue                                       
//************************************************************************* 
///**
//* Returns the value of a matrix element of a given stripe.
//* @param index Index of point in current stripe.
//* @return Z value of point.
//*/

public final double getValue(int index)
{
   if (index >= ranges[currentIndex][2]) // if index over last point of stripe, return -infinity
	   return Double.NEGATIVE_INFINITY;

   return values[index + ranges[currentIndex][0]];
}

//******************************************************************************
//                                addItem                                      *
//******************************************************************************

///**
//* Adds a new data set to the chart.
//* @param item Data set.
//*/

public final void addItem(SurfacePlot item)
{
   if (item == null)
     return;
  
   if  ( item.layer == -1 || item.layer == 1 )
		auxiliaryItems.addElement(item);
   else
   {
      for(int i = 0; i < count; i++)
         if (items[i] == item)   // do not add duplicated data set
         {
            removeComponent(item);
            return;
         }

      if (count == capacity)
      {
         SurfacePlot[] buf = new SurfacePlot[2*capacity];
         int[][] bufr = ranges;
         ranges = new int[2*capacity][3];

         for(int i = 0; i < capacity; i++)
         {
            buf[i] = items[i];
            for(int j = 0; j < 3; j++)
            ranges[i][j] = bufr[i][j];
         }

         items = buf;
         capacity *= 2;
      }

      items[count++] = item;
      if (count == 1)
      {
         setSelected(item);
      }

   }
   removeComponent(item);
}

//******************************************************************************
//                                removeItem                                   *
//******************************************************************************

///**
//* Removes a data set from the chart.
//* @param item Data set.
//* @return Current active data set.
//*/

public final SurfacePlot removeItem(final SurfacePlot item) 
{
	int i;

   if (item == null)
     return null;
  
	if ( auxiliaryItems.contains(item) )
	{
		auxiliaryItems.removeElement(item);
	    if  (item  == selected )
	    {  
			if ( count > 0)
				setSelected(items[0]);
			else {
				sampleCount = 0;
				selected = null;
			}			
	    }
		return selected;
	}
			  
	for( i = 0; i < count; i++)
	 if (items[i] == item)
	 {
		count--;
		if (i < count)
		{
			items[i] = items[count];
			ranges[i][2] = ranges[count][2]; 
			if ( items[count]  == selected )
			   setSelected(items[i]);
		}
		items[count] = null;
		
		if ( count > 0)
		{
			updateRanges();
            if ( item  == selected )
			   setSelected(items[0]);
		}
		else {
			sampleCount = 0;
			selected = null;
		}
		return selected;
	 }
	 
	return selected;
}

//******************************************************************************
//                                reset                                       *
//******************************************************************************
///**
//* Resets the value buffers and the limits of the chart's coordinate system;
//* the dimensions are set to 3.
//*/

public final void reset()
{
   super.reset();
   
   dimensions = 3;
   sampleCount = 0; // number of total points
   values = null;
   order = null;  

   bounds[0] = new Coordinates(dimensions);
   bounds[1] = new Coordinates(dimensions);
   offset    = new Coordinates(dimensions);
   bounds[0].fill(-10);
   bounds[1].fill(10);  
   offset.fill(0);
}

//******************************************************************************
//                            computeBounds                                     
//******************************************************************************
///**
//* Computes the upper and lower limits of the chart's coordinate system.
//*/

public final Coordinates[] computeBounds()
{
  int i, size = 0;
  Coordinates[] b, totalBounds1 = new Coordinates[ capacity];
  Coordinates[] totalBounds2 = new Coordinates[ capacity];

  for(i = 0; i < count; i++)
   if ( items[i].visible )
   {
      b = items[i].computeExtents();
      if ( b !=  null)
      {
     	 totalBounds1[ size] = b[0];
	     totalBounds2[ size] = b[1];
	     size++;
      }	   	
   }

  if ( size != 0 )
  {
	 // compute upper and lower values
	 Coordinates.minimum(bounds[0], totalBounds1, size);
	 Coordinates.maximum(bounds[1], totalBounds2, size);
  }
  
  if (size == 0 || Coordinates.distance(bounds[0], bounds[1]) < 1E-10)
  {
     bounds[0].fill(-10);
     bounds[1].fill(10);  
  }

  return bounds;
}

//******************************************************************************
//                              itemTotal                                       
//******************************************************************************

private final int itemTotal()
{
	return count + auxiliaryItems.size();
}

//******************************************************************************
//                                 fillValues                                     
//******************************************************************************

///**
//* Fills the values array with the Z value 
//* of all stripe points of all data sets.
//* This array is used by paintItems to draw the points sorted by value.
//*/

private final void fillValues()
{
   int i, j;
   SurfacePlot item;

   for( i = 0; i < count; i++)
   {      
      item = items[i]; 
      int b = 0;	
	        
      if (item.drawNodes )
      {
		  int size = item.vertexCount;
		  for(j = 0; j < size; j++)
			 values[ranges[i][0]+j] = item.vertices[j].coords[2];
		  b = size;
      }
      else if (item.drawFreeNodes )
      {
		  int[] freeNodeIndices = item.freeNodes.values;
		  
		  if (freeNodeIndices != null)
		  {
			 for(j = 0; j < item.freeNodeCount; j++)
				values[ranges[i][0]+j] = item.vertices[freeNodeIndices[j]].coords[2];
			 b = item.freeNodeCount;
		  }
	  }

      if (item.drawItems ) 
      {
         // average value of each face set
         int index = 0;
         int k;
	      int len = item.itemCount;
	      DataElement[] faces = item.items;
	      int[] face;

	      for(j = 0; j < len; j++)
	      {
            face = faces[j].values;
	         double t0 = 0.0;
	         for(k = 0; k < face.length; k++)
	            t0 += item.vertices[face[k]].coords[2];
	         t0 /= face.length;

  	         values[ranges[i][0]+b+index++] = t0;
	      } 
	      b+=len;
	  }	
      if (item.drawSegments ) 
      {
         // midpoints of consecutive line points
  	      int[] lineIndices;
	      int len1 = item.lineCount;
	      DataElement[] lines = item.lines;

         int index = 0;

	      for(j = 0; j < len1; j++)
	      {
            lineIndices = lines[j].values;
	         if ( lineIndices !=  null)
	         {
				int k;
			    	for(k = 0; k < lineIndices.length - 1; k++)
					   values[ranges[i][0]+b+(index++)] = (item.vertices[lineIndices[k]].coords[2] + item.vertices[lineIndices[k+1]].coords[2]) / 2.0;
	         }
	      }	           		   
	   }

   }
   
}

//******************************************************************************
//                               findItem                                       *
//******************************************************************************

///**
//* Locates the data set of a specified Controller.
//* @param controller Controller object.
//* @return Chart associated with the controller.
//*/

public final SurfacePlot findItem(final GraphPeer controller)
{
   if (controller == null)
	return null;
	
   Enumeration all = auxiliaryItems.elements();
   while( all.hasMoreElements() )
   {
	 SurfacePlot s = (SurfacePlot) all.nextElement();
	 if( s.getController() == controller)
		return s;
   }
   
   for(int i = 0; i < count; i++)
   {
      if (items[i].getController() == controller)
      	return items[i];
   }
   
   return null;
}

//******************************************************************************
//                             setSelected                                      *
//******************************************************************************

///**
//* Sets the current data set of the chart.
//* @param item Data set.
//*/

public final void setSelected(SurfacePlot item)
{
   if (item == null)
      return;
	
   if (  auxiliaryItems.contains(item))
   {
		selected = item;
		return;
   }	

   for(int i = 0; i < count; i++)
     if (items[i] == item)
     {   
        selected = items[i];
		return;
     }
}

//******************************************************************************
//                              removeComponent                                               *
//******************************************************************************

public final boolean removeComponent(Object obj)
{
   Enumeration all = auxiliaryItems.elements();

   while( all.hasMoreElements() )
	   if( obj == all.nextElement() )
	   	return true;
   
   for(int i = 0; i < count; i++)
	   if(items[i] == obj)
	   {
	   	ranges[i][2] = items[i].getElementCount();
	   	updateRanges();
	   	return super.removeComponent(null);
	   }

   return super.removeComponent(obj);
}

//******************************************************************************
//                              updateRanges                                   *
//******************************************************************************

private final void updateRanges()
{
   if (count==0)
       return;
   
   int i;
   ranges[0][0] = 0;

   for(i = 0; i < count; i++)
   {
      ranges[i][1] = ranges[i][0] + ranges[i][2] - 1;
      if (i+1 < count)
         ranges[i+1][0] = ranges[i][1] + 1;
   }

   sampleCount = ranges[count-1][1] + 1;
   if (! (values != null && values.length == sampleCount))
   {
      values = new double[sampleCount];
      order = new int[sampleCount];
   }
}

//******************************************************************************
//                                getAllItems                                   *
//******************************************************************************

///**
//* Returns all charts contained on the ChartView window.
//* @return array of charts contained in the ChartView window.
//*/

public final SurfacePlot[] getAllItems()
{
	int i;
	int len = itemTotal();
	SurfacePlot[] all = new SurfacePlot[ len];

	if ( len == 0 )
	   return all;
	 
	for( i = 0; i < count; i++)
	{
	   all[i] = items[i];
	}
	
	Enumeration e = auxiliaryItems.elements();
	
	while( e.hasMoreElements() )
	{
		SurfacePlot aux = (SurfacePlot) e.nextElement();
		
		all[i++] = aux;
		
	}  
	
	return all;
}

//******************************************************************************
//                               drawBuffer                                     
//******************************************************************************

public final void drawBuffer(Graphics g, int imageChanged, Renderer host)
{
   if (imageChanged == SurfacePlot.stateCreated) 
   {
		image = ((Component) host).createImage(source);
   }
   else
   {
		source.newPixels(0,0,width,height);
   }
   
   if ( image !=  null)
	   g.drawImage(image,0,0,null);

   // restore the on-screen pixels from the saved background
   System.arraycopy(this.backPixels.values,0,this.pixels.values,0,width*height);

}

//******************************************************************************
//                                paintItems                                    
//******************************************************************************  

public final void paintItems(Graphics g, Renderer host)
{
   int i, j;
   SurfacePlot item;
   double minV = 0.0, maxV = 0.0, shade = 0.0;
   int len = itemTotal();
   
   if ( len == 0 || ( len == count && sampleCount == 0 ) )
     return;
   
   boolean depthCued = host.isDepthCued(); // shade by depth

   Matrix4 perspectiveMatrix = host.getMatrix(4);
   Matrix4 transformMatrix = host.getMatrix(2);
   Matrix4 dataTransformMatrix = host.getMatrix(1);

   Matrix4 itemTransform;
   
   viewLight.transform(perspectiveMatrix, ChartView.lightDirection);
   SurfacePlot[] all = getAllItems();

   Dimension bounds = host.getSize();
   ChartView.sharedMin = Integer.MAX_VALUE;	
   ChartView.sharedMax = Integer.MIN_VALUE;
   hasDynamic = false;
   hasFlagged = false;
   
   for(i = 0; i < len; i++)
   {
		if ( all[i].visible )
		{	
			if ( all[i].vertexTextured || all[i].itemTextured )
				hasDynamic = true;
			if ( all[i].getFlag(73) )
				hasFlagged = true;	
		}	
   }
   
   boolean isSorted = ((Grid) host).isSorted;
   boolean directDraw = ((Grid) host).directDraw;
   
   for(i = 0; i < len; i++)
   {      
       if ( all[i].visible )
       {
	      // set buffer of depth coordinates of current data set
	      all[i].depthBuffer = ((Grid) host).zBuffer;
	
	      // the light direction as the camera sees it
			all[i].light.copyFrom(viewLight);
			all[i].light.normalize();
	      
	      all[i].outlineColor = host.getBackgroundColor();   // set view colors
	      all[i].perspective = host.getPerspective();  // perspective, null for parallel  
	      all[i].drawItemEdges = host.hasItemEdges();   // draw item edges
	      all[i].fillItems = host.fillsItems();       // fill items
	      all[i].depthCue = host.isDepthCued();         // shade by depth
	      all[i].showOutline = host.hasOutlines(); // set flag of chart outlines
	      all[i].ambientLight = 1000.0 * host.getAmbientLight();// set ambient light
	      all[i].diffuseLight = 1000.0 * host.getDiffuseLight();// set view diffuse light

	      all[i].chartView = this;
	      all[i].viewBounds = bounds;	
		
	      all[i].depthBuffered = isSorted;	
 
 	      if (all[i].origin != null) 
	      	itemTransform = all[i].buildTransform();
	      else
	        itemTransform = null;  
				
	      all[i].project(dataTransformMatrix, transformMatrix, perspectiveMatrix, itemTransform);
	
	      ChartView.sharedMin = Math.min(sharedMin, all[i].minZ);
	      ChartView.sharedMax = Math.max(sharedMax, all[i].maxZ);
	  }  
   }
   
   // update surface buffers only if changed
   if ( hasDynamic || isSorted )
   {
   	     bufferCache = DataElement.allocate(bufferCache,
   	     	 		(bounds.height+bounds.width)*2 ,level);
		
	     for(i = 0; i < len; i++)
	     {
		   all[i].viewBounds = bounds;	
		   // update buffers with current host instance size
		   // and repare them if size is changed
		    
		   if ( all[i].sharedBuffer != directDraw || directDraw && state ==  SurfacePlot.stateCreated )
		   {
		      all[i].bufferWidth = all[i].bufferHeight = 0;
		      all[i].imageSource = null;
		      all[i].offscreen = null;
		      all[i].spanHeight = all[i].viewBounds.height;
		      all[i].boundsMin[0] = 0;
		      all[i].boundsMin[1] = 0;
		      all[i].pixels.values = null;
		      all[i].backBuffer.values = null;
		      if ( directDraw )
		      {
		      		all[i].bufferWidth = this.width;
		            all[i].bufferHeight = this.height;
		            all[i].spanHeight = this.height;
		            all[i].pixels.values = this.pixels.values;
		            all[i].backBuffer.values = this.backPixels.values;
		 	  }
		      all[i].sharedBuffer  = directDraw;
		   }
		   if ( all[i].vertexTextured || all[i].itemTextured || isSorted ) // textured items or z-buffer drawing
		   {
			   all[i].edgePoints = bufferCache;
			   all[i].edgeTexCoords = Coordinates.allocate(all[i].edgeTexCoords, (bounds.height+bounds.width)*2, 3);
		   }
	     }
   }
   else	     
   	  bufferCache = null;

   fillValues();	
	  
   if (! host.isDepthSorted() ||  sampleCount <= 0)
   {
      // get lowest and greatest values for whole stripeline
      maxV = -Double.MAX_VALUE;
      minV =  Double.MAX_VALUE;

      for(i = 0; i < sampleCount; i++)
      {
      if (values[i] > maxV)
         maxV = values[i];
      if (values[i] < minV)
         minV = values[i];
      }
     
      for(i=0 ; i< sampleCount ; i++)
       order[i] = i;
   }
   else
   {
      Sorter.sort(sampleCount, values, order);
      minV = values[order[0]];
      maxV = values[order[sampleCount-1]]; 
   }


   Enumeration e = auxiliaryItems.elements();
   while( e.hasMoreElements() )
   {
	  item = (SurfacePlot) e.nextElement();
   	  if ( item.layer == -1 && item.visible )
   	  {
         item.fillItems = false;
   	     item.depthCue = false;
         int len1 = item.getElementCount();  
         for(j=0 ; j < len1 ; j++ )
         	item.paint(g, j, shade, 0.0);
      } 
   }	  
   
   boolean oneValue = false;
   double difV = maxV - minV;
   if (difV < 1E-10)
   {   // only one value in set
        oneValue = true;
        shade = 1;
   }
	      
   if (  this.count != 1 )
   {
	   for(j = 0; j < sampleCount; j++) 
	   {
			int z = (isSorted && directDraw && !hasFlagged) ?
			      (sampleCount - order[j] - 1) :
			      (order[j]);
			currentIndex = -1;
			for(i = 0; i < count; i++) 
			{
				 if (ranges[i][0] <= z && z <= ranges[i][1]) {
					 currentIndex = i; // current stripeline index
					 break;
				 }
			}
			if ( items[currentIndex].visible )
			{	
				if (depthCued && !oneValue)
					shade = (values[z] - minV) / difV; 

				items[currentIndex].paint(g, (z - ranges[currentIndex][0]), 
						shade, values[z]);
			}
	   }
   }
   else
   {
	   	currentIndex = 0;  // stripeline 0 only exist
	   	if ( items[currentIndex].visible )
	   	{
			for(j = 0; j < sampleCount; j++) 
			{
				int z = (isSorted && directDraw && !hasFlagged) ?
					 (sampleCount - order[j] - 1) :
					 (order[j]);
				if (depthCued && !oneValue)
					shade = (values[z] - minV) / difV; 

				items[currentIndex].paint(g, (z - ranges[currentIndex][0]), 
						shade, values[z]);
			}
		}	
   }

   // draw titles
   for (i = 0 ; i < len; i++)
   {
	   if ( all[i].showTitle )
	   	all[i].drawTitle(g);
   }
	    	
   e = auxiliaryItems.elements();
   while( e.hasMoreElements() )
   {
	   item = (SurfacePlot) e.nextElement();
   	   if ( item.layer == 1 && item.visible )
   	   {
		  item.fillItems = false;
	   	  item.depthCue = false;
	      int len1 = item.getElementCount();  
	      for(j=0 ; j< len1 ; j++)
	      	item.paint(g, j, shade, 0.0);
      } 
   }  
      
}


//******************************************************************************
//                             containsItem                                    *
//******************************************************************************

///**
//* Determines whether a specified data set belongs to the chart.
//* @param controller Data set's control.
//* @return true if the controller belongs to one of the data sets.
//*/

public final boolean containsItem(final GraphPeer controller)
{
   if (controller == null)
	return false;
	
   if (findItem(controller) !=  null)
      return true;
   
   return false;
}
//******************************************************************************
//                               ChartView                                         *
//******************************************************************************

///**
//* Constructs an empty ChartView object.
//*/

public ChartView()
{
   int size = capacity = 20;

   items = new SurfacePlot[size];
   ranges = new int[size][3];
   bounds = new Coordinates[2];
   auxiliaryItems = new Vector<Object>();
   
   reset();
}

//******************************************************************************
//                               prepareImage                                   *
//******************************************************************************

public final int prepareImage(int newWidth, int newHeight, Renderer host, boolean newTransparent)
{
   if (! (source == null || height != newHeight || width != newWidth ||
		  transparent != newTransparent || usesImage != host.hasBackgroundImage() || 
		  cachedRgb  !=  host.getBackgroundColor().getRGB() ))
   {
      return (state = SurfacePlot.stateCached);
   }

   width = newWidth;
   height = newHeight;

   if (newTransparent)     
   {  // for transparent view make previous background
      // to concatenate before adding returned stripelines
      usesImage = host.hasBackgroundImage();
      cachedRgb = host.getBackgroundColor().getRGB();


      if (usesImage)
      {
	   	 Image image = host.getBackgroundImage();
		 pixels.values = ImageTools.getPixels(image);
      }	
      else
      {
		 pixels.setSize(width*height);
		 pixels.fill(cachedRgb & 0x00FFFFFF);	
      }	 

      backPixels.setSize(width*height);
      backPixels.copyFrom(pixels);

   }
   else
   if (transparent !=  newTransparent) // non transparent
	  backPixels.fill(0);
   else
   {
      pixels.setSize(width*height);
      backPixels.setSize(width*height);
   }

   transparent = newTransparent;
   source = new MemoryImageSource(width, height, pixels.values, 0, width);
   source.setAnimated(true);
   state = SurfacePlot.stateCreated;

   return SurfacePlot.stateCreated;
}

} // end of class
