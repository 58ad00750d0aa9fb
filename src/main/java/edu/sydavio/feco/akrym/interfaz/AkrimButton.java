/*
 * Paints a custom button with a rounded fill in the background color, a glow of concentric rounded
 * rings in the foreground color, and centered text. The status field picks the look: 0 is normal,
 * 1 is pressed and -1 is disabled. setEnabled sets 0 or -1, and the press and release handlers
 * switch between 0 and 1. Only the two constructors taking text register the button as its own
 * mouse listener and set a ring width; the others leave stroke at 0, which paints no rings.
 */
package edu.sydavio.feco.akrym.interfaz;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

public class AkrimButton extends JButton implements MouseListener {

	private static final long serialVersionUID = 1841013068779308664L;
	/**
	 * Ring width in pixels, which also sets the corner arc as stroke * 3.
	 */
	int stroke;
	int temp = 0;
	private int status = 0;

	/**
	 * @param stroke
	 *            the stroke to set
	 */
	public void setStroke(int stroke) {
		this.stroke = stroke;
	}

	public AkrimButton() {
		super();

	}

	public AkrimButton(Icon icon) {
		super(icon);
	}

	public AkrimButton(String text) {
		super(text);
		stroke = 10;
		addMouseListener(this);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Re-enabling always returns to the normal look.
		if (enabled)
			status = 0;
		else
			status = -1;
	}

	public AkrimButton(String text, int stroke) {
		super(text);
		this.stroke = stroke;
		addMouseListener(this);
	}

	public AkrimButton(Action action) {
		super(action);
	}

	public AkrimButton(String text, Icon icon) {
		super(text, icon);
	}

	@Override
	public void paintComponent(Graphics graficos) {
		Rectangle r = getBounds();

		Graphics2D g = (Graphics2D) graficos;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(this.getBackground());
		g.fillRoundRect(2, 2, r.width - 1 - stroke / 2, r.height - 1 - stroke
				/ 2, stroke * 3, stroke * 3);

		Color c = this.getForeground();
		for (int i = 1; i <= stroke; i += 2) {
			// The division is integer, so for stroke 10 the step is 25: rings i = 1, 3, 5, 7, 9
			// get alpha 25, 75, 125, 175, 225, with widths 9 down to 1, so thinner rings are more
			// opaque.
			int alphalevel = 255 / (stroke) * i;
			if (status == -1) {
				alphalevel = 20;
			}
			Color c2;
			if (status == 1) {
				// Pressed rings are lightened by 30 per channel, capped at 255.
				c2 = new Color(c.getRed() + 30 < 255 ? c.getRed() + 30 : 255,
						c.getGreen() + 30 < 255 ? c.getGreen() + 30 : 255, c
								.getBlue() + 30 < 255 ? c.getBlue() + 30 : 255,
						alphalevel);
			} else
				c2 = new Color(c.getRed(), c.getGreen(), c.getBlue(),
						alphalevel);
			g.setColor(c2);
			g.setStroke(new BasicStroke(stroke - i));
			g.drawRoundRect(2, 2, r.width - 2 - stroke / 2, r.height - 2
					- stroke / 2, stroke * 3, stroke * 3);

		}
		g.setFont(getFont());
		FontMetrics fm = g.getFontMetrics();

		Rectangle2D rect = fm.getStringBounds(this.getText(), g);

		if (status == 1) {
			// Pressed text sits on stacked rounded rectangles, each inset one more pixel and more
			// opaque; for a 20-pixel text height, alpha grows by 12.75 per step.
			for (int i = 1; i < rect.getHeight(); i++) {
				int alphalevel = (int) (255 / rect.getHeight() * i);
				Color c2 = new Color(c.getRed(), c.getGreen(), c.getBlue(),
						alphalevel);
				g.setColor(c2);
				g
						.fillRoundRect((int) (r.width / 2 - rect.getWidth() / 2)
								+ i, (int) (r.height / 2 - rect.getHeight() / 3)
								+ i, (int) rect.getWidth() - 2 * i,
								(int) rect.getHeight() - 2 * i, (int) rect
										.getWidth()
										/ 4, (int) rect.getHeight() / 4);

			}
			g.setColor(this.getBackground());
		} else if (status == -1)

		{
			g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 100));
		} else if (stroke < 1)
			g.setColor(c);
		// In the normal state with rings no color is set, so the text keeps the last ring's color,
		// alpha 225 for stroke 10. Without rings it takes the foreground.
		g.drawString(this.getText(), (int) (r.width / 2 - rect.getWidth() / 2),
				(int) (r.height / 2 + rect.getHeight() / 2));

	}

	

	public void mouseClicked(MouseEvent e) {

	}

	public void mousePressed(MouseEvent e) {

		// The isEnabled check keeps a press from replacing the disabled look.
		if (isEnabled())
			status = 1;

	}

	public void mouseReleased(MouseEvent e) {

		if (isEnabled())
			status = 0;

	}

	public void mouseEntered(MouseEvent e) {

	}

	public void mouseExited(MouseEvent e) {

	}

}
