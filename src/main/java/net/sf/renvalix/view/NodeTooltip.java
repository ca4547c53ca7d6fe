/*
 * Builds the tooltip figure for one call-graph node: a bold header holding the node's label, above
 * a body giving the owner element's signature and resource path. The constructor builds both child
 * labels, styles the outer label, then places them with a BorderLayout, header on top and body in
 * the centre. paint fills the background and draws a rule under the header before normal figure
 * painting.
 */
package net.sf.renvalix.view;

import net.sf.renvalix.model.graph.CallGraphNode;

import org.eclipse.draw2d.BorderLayout;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaElementLabels;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

public class NodeTooltip extends Label {
    private final Display display;
    private final Label header;
    private final Label body;
    
    public NodeTooltip(final Display display, final CallGraphNode node) throws JavaModelException {
        // Assigned first because the header's font, built just below, needs it.
        this.display = display;
        
        header = new Label(node.getLabel());
        header.setLayoutManager(new BorderLayout());
        header.setLabelAlignment(PositionConstants.LEFT);
        header.setFont(createBoldFont(header.getFont()));
        header.setBorder(new MarginBorder(2));
        
        // bodyText can throw JavaModelException, which the constructor passes on to its caller.
        body = new Label(bodyText(node));
        body.setLabelAlignment(PositionConstants.LEFT);
        body.setBorder(new MarginBorder(2));
        
        setBackgroundColor(ColorConstants.tooltipBackground);
        setForegroundColor(ColorConstants.tooltipForeground);
        setBorder(new MarginBorder(3));
        setLayoutManager(new BorderLayout());
        
        add(header, BorderLayout.TOP);
        add(body, BorderLayout.CENTER);
    }
    
    /**
     * Two lines joined by the platform line separator: the owner element's label with parameter
     * types and appended return type, then the owner resource's full workspace path in OS form.
     */
    private String bodyText(final CallGraphNode node) throws JavaModelException {
        final IJavaElement owner = node.getOwner();
        final StyledString styledLabel = new StyledString();
        JavaElementLabels.getElementLabel(
            owner,
            JavaElementLabels.M_APP_RETURNTYPE
            | JavaElementLabels.M_PARAMETER_TYPES, 
            styledLabel);
        final String signature = styledLabel.toString();
        final String file = node.getOwnerResource().getFullPath().toOSString();
        final String eol = System.getProperty("line.separator");
        return signature + eol + file;
    }
    
    /**
     * A null font falls back to the display's system font. Only the first FontData entry is taken
     * and made bold. The font comes from the display's shared resources, so every tooltip uses
     * the same one.
     */
    private Font createBoldFont(Font font) {
        if (font == null) font = display.getSystemFont();
        FontData fontData = font.getFontData()[0];
        fontData.setStyle(SWT.BOLD);
        return JFaceResources.getResources(display).createFont(FontDescriptor.createFrom(fontData));
    }
    
    @Override
    public void paint(Graphics graphics) {
        graphics.setBackgroundColor(ColorConstants.tooltipBackground);
        // Fills all of the bounds, then draws a line along the header's bottom edge ending one
        // pixel short of its right side; super.paint runs last so the children are drawn over
        // this.
        graphics.fillRectangle(bounds);
        final Rectangle tb = header.getBounds();
        graphics.drawLine(tb.x, tb.y + tb.height, tb.x + tb.width - 1, tb.y + tb.height);
        super.paint(graphics);
    }
}
