/*
 * Lays out a container's children in a fixed grid of cols by rows, taking them in row-major order
 * so a cell's child index is col + row*cols. Each column is as wide as its widest child's
 * preferred width and each row as tall as its tallest child's preferred height, and the sums give
 * the preferred, minimum and maximum size alike. When the container differs from that size, column
 * and row origins are scaled to fit, while cells shrink with the scale but never grow past their
 * preferred size. Only the grid shape is kept, so constraints and removals are ignored and every
 * call rereads the children.
 */
package uk.org.minerio.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;

public class LooseGridLayout implements LayoutManager2 {

    /**
     * Fixed at construction; all index arithmetic assumes the container's children fill the grid
     * row by row.
     */
    final int cols, rows;

    public LooseGridLayout(int cols, int rows) {
        this.cols = cols;
        this.rows = rows;
    }

    public void invalidateLayout(Container target) {
    }

    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public Dimension maximumLayoutSize(Container target) {
        return preferredLayoutSize(target);
    }

    public Dimension preferredLayoutSize(Container parent) {
        return new Dimension(sum(preferredColumnWidths(parent)), sum(preferredRowHeights(parent)));
    }

    public void addLayoutComponent(Component comp, Object constraints) {
    }

    public void layoutContainer(Container parent) {
        final int[] preferredColumnWidths = preferredColumnWidths(parent);
        final int[] preferredRowHeights = preferredRowHeights(parent);
        final int preferredWidth = sum(preferredColumnWidths), preferredHeight = sum(preferredRowHeights);

        // Scale is actual over preferred size; for preferred widths 40 and 60 (sum 100), a
        // 200-wide parent gives xScale 2 and a 50-wide parent gives 0.5.
        double xScale = 1.0*parent.getWidth()/preferredWidth, yScale = 1.0*parent.getHeight()/preferredHeight;

        final int[] xs = new int[cols], ys = new int[rows];

        int left = 0;
        for (int col = 0; col < cols; col++) {
            xs[col] = left;
            // The compound assignment truncates the scaled width to int at each step; with xScale
            // 2 the columns start at 0 and 80, with 0.5 at 0 and 20.
            left += preferredColumnWidths[col]*xScale;
        }

        int top = 0;
        for (int row = 0; row < rows; row++) {
            ys[row] = top;
            top += preferredRowHeights[row]*yScale;
        }

        // cells are positioned on the scaled grid but never grow beyond their preferred size
        xScale = Math.min(1.0, xScale);
        // In the 200-wide example the cells stay 40 and 60 wide, leaving the extra space between
        // them; in the 50-wide one they shrink to 20 and 30.
        yScale = Math.min(1.0, yScale);

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                parent.getComponent(col + row*cols).setBounds(xs[col], ys[row],
                        (int)(preferredColumnWidths[col]*xScale),
                        (int)(preferredRowHeights[row]*yScale));
            }

        }

    }

    public void removeLayoutComponent(Component comp) {
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    private static int sum(int[] xs) {
        int sum = 0;
        for (int x : xs) {
            sum += x;
        }
        return sum;
    }

    int[] preferredColumnWidths(Container parent) {
        int[] result = new int[cols];
        for (int col = 0; col < cols; col++) {
            for (int row = 0; row < rows; row++) {
                try {
                    // Container.getComponent throws ArrayIndexOutOfBoundsException when there are
                    // fewer children than cells; the exception is printed and that cell adds no
                    // width.
                    result[col] = Math.max(result[col],
                            parent.getComponent(col + row * cols).getPreferredSize().width);
                }
                catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    int[] preferredRowHeights(Container parent) {
        int[] result = new int[rows];
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (col + row * cols >= parent.getComponentCount()) {
                    // A missing component contributes nothing to that row's height.
                    continue;
                }
                result[row] = Math.max(result[row],
                        parent.getComponent(col + row * cols).getPreferredSize().height);
            }
        }
        return result;
    }
}
