package Tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

/**
 * This is a Container Layout that behaves very similar to GridLayout.
 */
public final class TableLayout implements LayoutManager, Serializable
{
  private int hgap;

  private int vgap;

  private int rows;

  private int cols;
  

  /** Constructs a new table layout with one row. */
  public TableLayout()
  {
    // One row and zero columns, so the size methods derive the column count from the number of
    // components.
    this(1, 0, 0, 0);
  }

  /** Constructs a new table layout with two columns; the arguments are ignored. */
  public TableLayout(int rows, int cols)
  {
    // The result is zero rows and two columns, so the size methods derive the rows: 5 components
    // give 3 rows.
    this(0, 2, 0, 0);
  }
  /**
   * Creates a table layout manager with the indicated number of rows
   * and columns. The gaps are always zero.
   * @param rows the rows, with the value zero meaning any number of
   * rows.
   * @param cols the columns, with the value zero meaning any number
   * of columns.
   * @param hgap ignored.
   * @param vgap ignored.
   * @exception IllegalArgumentException if the value of both rows and
   * cols is set to zero.
   */
  private TableLayout(int rows, int cols, int hgap, int vgap)
  {
    // At least one of rows or cols must be nonzero because the size methods divide by whichever is
    // set.
    if (rows == 0 && cols == 0)
    {
      throw new IllegalArgumentException("rows and cols cannot both be zero");
    }
    this.rows= rows;
    this.cols= cols;
    // The gaps are always zero, so every gap term in the size calculations adds nothing.
    this.hgap= 0;
    this.vgap= 0;
  }

  /*
   * Does nothing, as we don't need to keep track of which component is which
   * index.
   */
  @Override
  public void addLayoutComponent(String name, Component comp)
  {
  }

  /**
   * Does nothing because this layout manager does not use a per-component
   * string.
   */
  @Override
  public void removeLayoutComponent(Component comp)
  {
  }

  /**
   * Determines the preferred size of the container argument using
   * this grid layout.
   * <p>
   * The preferred width of a grid layout is the larger of:
   * <ul>
   * <li>The sum of the maximum preferred widths of all of the components
   *     in a row, plus the horizontal padding times the number of
   *     components in a row, plus the left and right
   *     insets of the target container.
   * </ul>
   * <p>
   * The preferred height of a grid layout is the larger of:
   * <ul>
   * <li>The sum of the maximum preferred heights of all of the
   *     components in a column, plus the vertical padding times the
   *     number of components in a column, plus the top and bottom
   *     insets of the target container.
   * </ul>
   *
   * @param parent   the container in which to do the layout.
   * @return  the preferred dimensions to lay out the
   *                   subcomponents of the specified container.
   * @see Container
   * @see #minimumLayoutSize
   * @see       java.awt.Container#getPreferredSize
   */
  @Override
  public Dimension preferredLayoutSize(Container parent)
  {
    synchronized(parent.getTreeLock())
    {
      Insets insets= parent.getInsets();
      int ncomponents= parent.getComponentCount();
      int nrows= rows;
      int ncols= cols;

      if(nrows > 0)
      {
        // This is ceiling division: 7 components in 3 rows give (7+2)/3 = 3 columns.
        ncols= (ncomponents + nrows - 1) / nrows;
      }
      else
      {
        nrows= (ncomponents + ncols - 1) / ncols;
      }
      int w= 0;
      int h= 0;
      for(int i= 0; i < ncomponents; i++)
      {
        Component comp= parent.getComponent(i);
        Dimension d= comp.getPreferredSize();
        if(w < d.width)
        {
          w= d.width;
        }
        if(h < d.height)
        {
          h= d.height;
        }
      }
      // Every cell takes the largest preferred size found. With 2 columns, a widest component of
      // 80 and insets of 5+5, the width is 170.
      int width= insets.left + insets.right + (ncols * w) + ((ncols - 1) * hgap);
      int height= insets.top + insets.bottom + (nrows * h) + ((nrows - 1) * vgap);

      return new Dimension(width, height);
    }
  }

  /**
   * Determines the minimum size of the container argument using this
   * grid layout.
   * <p>
   * The minimum width of a grid layout is the largest of:
   * <ul>
   * <li>The sum of the maximum minimum widths of all of the components
   *     in a row, plus the horizontal padding times the number of
   *     components in a row, plus the left and right
   *     insets of the target container.
   * </ul>
   * <p>
   * The minimum height of a grid layout is the largest of:
   * <ul>
   * <li>The sum of the maximum minimum heights of all of the
   *     components in a column, plus the vertical padding times the
   *     number of components in a column, plus the top and bottom
   *     insets of the target container.
   * </ul>
   *
   * @param parent   the container in which to do the layout.
   * @return  the minimum dimensions needed to lay out the
   *                   subcomponents of the specified container.
   * @see Container
   * @see #preferredLayoutSize
   */
  @Override
  public Dimension minimumLayoutSize(Container parent)
  {
    synchronized(parent.getTreeLock())
    {
      Insets insets= parent.getInsets();
      int ncomponents= parent.getComponentCount();
      int nrows= rows;
      int ncols= cols;

      if(nrows > 0)
      {
        ncols= (ncomponents + nrows - 1) / nrows;
      }
      else
      {
        nrows= (ncomponents + ncols - 1) / ncols;
      }
      int w= 0;
      int h= 0;
      // Find the maximum widths.
      for(int i= 0; i < ncomponents; i++)
      {
        Component comp= parent.getComponent(i);
        Dimension d= comp.getMinimumSize();
        if(w < d.width)
        {
          w= d.width;
        }
        if(h < d.height)
        {
          h= d.height;
        }
      }
      int width= insets.left + insets.right + (ncols * w) + ((ncols - 1) * hgap);
      int height= insets.top + insets.bottom + (nrows * h) + ((nrows - 1) * vgap);

      return new Dimension(width, height);
    }
  }
  /*
   * The number of rows follows from the container height (30 pixels per row);
   * the width is split evenly among the resulting columns.
   */
  @Override
  public void layoutContainer(Container parent)
  {
    synchronized(parent.getTreeLock())
    {
      Insets insets= parent.getInsets();
      int ncomponents= parent.getComponentCount();
      int parentHeight= parent.getHeight();
      int minimalHeight= 30;
      // The rows come from the container height, not from rows or cols: 95 pixels give 3 rows.
      int nrows= parentHeight / minimalHeight;
      int ncols= 0;

      // Returning here, before any division, leaves an empty container untouched.
      if(ncomponents == 0)
      {
        return;
      }
      if(nrows > 0)
      {
        ncols= (ncomponents + nrows - 1) / nrows;
      }
      else
      {
        // Under 30 pixels there is room for one row only.
        nrows= 1;
        ncols= ncomponents;
      }

      int totalGapsWidth= (ncols - 1) * hgap;
      int widthWOInsets= parent.getWidth() - (insets.left + insets.right);
      // The width left over from integer division is split to centre the grid. 100 pixels in 3
      // columns gives cells of 33 with 1 pixel spare and a left margin of 0.
      int nwidth= (widthWOInsets - totalGapsWidth) / ncols;

      int borderTotalWidth= (nwidth * ncols + totalGapsWidth);
      int unsizedSpace= widthWOInsets - borderTotalWidth;
      int left_right_space= unsizedSpace / 2;

      int totalGapsHeight= (nrows - 1) * vgap;
      int heightWOInsets= parent.getHeight() - (insets.top + insets.bottom);
      int nheight= (heightWOInsets - totalGapsHeight) / nrows;

      int borderTotalHeigth= (nheight * nrows + totalGapsHeight);
      int unsizedHeigthSpace= heightWOInsets - borderTotalHeigth;
      int topBottomSpace= unsizedHeigthSpace / 2;

      int x= insets.left + left_right_space;
      for(int c= 0; c < ncols; x+= nwidth + hgap, c++)
      {
        int y= insets.top + topBottomSpace;
        for(int r= 0; r < nrows; y+= nheight + vgap, r++)
        {
          // Components are filled row by row, so component i sits at row i / ncols and column i %
          // ncols.
          int i= r * ncols + c;
          if(i < ncomponents)
          {
            Component theComp= parent.getComponent(i);
            // Each component gets its own preferred height rather than the cell height nheight, so
            // taller cells leave space below it.
            parent.getComponent(i).setBounds(x, y, nwidth, theComp.getPreferredSize().height);
          }
        }
      }
    }
  }

  /*
   * Returns the string representation of this grid layout's values.
   * @return     a string representation of this grid layout.
   */
  @Override
  public String toString()
  {
    // hgap and vgap always print as 0.
    return getClass().getName() + "[hgap=" + hgap + ",vgap=" + vgap + ",rows=" + rows + ",cols=" + cols + "]";
  }
}
