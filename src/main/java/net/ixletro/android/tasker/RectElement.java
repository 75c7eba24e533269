/*
 * A rectangle element built on ShapeElement around a RectShape, with scale and text style kept in
 * parameters 6 and 7. Constructors that take a shape copy its scale and text style into those
 * parameters. The data constructor does the reverse, pushing stored parameters into a fresh
 * default RectShape. configureView renders the shape to a bitmap at the element's size and shows
 * it stretched in the ImageView.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.ImageView;

public final class RectElement extends ShapeElement implements ElementContract
{
    protected static final ElementDefinition definition;

    public static String getElementName()
    {
        return "RectElement";
    }

    public static int getVersion()
    {
        return 1;
    }

    @Override
    public void configureView(final Context c, final ViewHolder vh, final int forceTheme)
    {
        final ImageView imageView = (ImageView) getElementView();
        // Nothing is configured until a view exists.
        if (imageView != null)
        {
            imageView.setMaxHeight(getElementHeight());
            imageView.setMaxWidth(getElementWidth());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The bitmap is rendered at the element's own width and height, and FIT_XY stretches
            // it to the view. A null bitmap leaves the previous image in place.
            final Bitmap bitmap = getRectShape().renderBitmap(c, getElementWidth(), getElementHeight(), scene.getRenderFlags(), getKind() + "/rect/udcc");
            if (bitmap != null)
                imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public String[] getOptions(final Resources resources, final int optionId)
    {
        // Only the text style option is handled here; other ids fall through to ShapeElement,
        // which offers shape styles.
        if (optionId == PI_TEXTSTYLE)
            return RectShape.getTextStyleNames(resources);
        return super.getOptions(resources, optionId);
    }

    @Override
    public BaseElement copy(final boolean copyId)
    {
        return new RectElement(toData(0));
    }

    @Override
    protected ElementDefinition getDefinition()
    {
        return definition;
    }

    // ----------------------

    public RectShape getRectShape() { return (RectShape)shape; }

    // param indexes
    private static final int PI_SCALE = 6;
    private static final int PI_TEXTSTYLE = 7;

    static
    {
        definition = new ElementDefinition(4,
                1,

        0x4e9, "sename:1",
        0, 0,
        0x5e1, "",
        0, 1,
        0x45f, "col:1:?",
        0, 1,
        0x29f, "col:1:?",
        0, 0,
        0x47e, "0:100",
        0, 1,
        0x38a, "col:1:?",
        0, 0,
        0xcb, "0:30:0",
        0, 0,
        0x3ed, "",
        0
        );
    }

    @Override
    public ElementData toData(final int propertyFlags)
    {
        final ElementData data = new ElementData("RectElement", 1);

        super.saveTo(data, propertyFlags);

        return data;
    }

    private void restoreShape()
    {
        // Copies the shape's scale and text style into parameters, so that saving picks them up.
        final RectShape rs = getRectShape();
        setParam(PI_SCALE, rs.getScale());
        setParam(PI_TEXTSTYLE, rs.getTextStyle());
    }

    public RectElement()
    {
        super(ElementKind.RECT, new RectShape("#77333333"));
        restoreShape();
    }

    public RectElement(final RectShape rs)
    {
        super(ElementKind.RECT, rs);
        restoreShape();
    }

    public RectElement(final ElementData theData)
    {
        super(ElementKind.RECT, new RectShape("#77333333"), theData, "RectElement", 1);
        // The superclass constructor has already loaded the parameters, so they can be read back
        // into the shape here.
        getRectShape().setScale(getIntParam(PI_SCALE));
        getRectShape().setTextStyle(getIntParam(PI_TEXTSTYLE));
    }
}
