/*
 * Base for shape elements drawn in an ImageView. It keeps a ShapeHolder in step with five
 * parameters: style, description, icon, content and exclusivity. The plain constructor copies
 * shape values into parameters, the data constructor copies stored parameters into the shape, and
 * setDescription updates both. attachListeners binds click handling through the base class, then
 * the stroke listener. isAllowed dims the view to half alpha, and reset restores it.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

public abstract class ShapeElement extends BaseElement
{
    // feature dimension ids
    private static final int FDI_GENERIC = 0x6ae;
    private static final int FDI_LONG_CLICK = 0x43a;
    private static final int FDI_STROKE = 0x1c1;

    private static final EventType[] events =
    {
        EventType.Click,
        EventType.LongClick,
        EventType.Stroke
    };


    private static final int[] featureIds =
    {
        FDI_GENERIC,
        FDI_LONG_CLICK,
        FDI_STROKE,
    };

    protected ShapeHolder shape;

    @Override
    protected final boolean isAllowed()
    {
        final ImageView iv = (ImageView) getElementView();
        // Always returns true after dimming the view to half opacity.
        iv.setAlpha(0.5f);
        return true;
    }

    @Override
    protected final void reset()
    {
        final ImageView iv = (ImageView) getElementView();
        // Restores full opacity; a missing view is skipped.
        if (iv != null)
            iv.setAlpha(1f);
    }

    @Override
    public final View createView(final Context c, final int forceTheme)
    {
        return new ImageView(c);
    }

    @Override
    public final void attachListeners(final ElementCallback callback, final ElementState state)
    {
        final ImageView imageView = (ImageView) getElementView();
        // Click listeners are bound first because their result tells the stroke binding whether a
        // listener already exists.
        boolean hasListener = super.bindClickListeners(imageView, state, callback);
        bindStrokeListener(imageView, state, callback, hasListener);
    }

    @Override
    public final void saveTo(final ElementData data, final int propertyFlags)
    {
        // Only delegates; shape values reach the data through parameters kept in step by the
        // constructors and setDescription.
        super.saveTo(data, propertyFlags);
    }

    // saveable state
    private static final int PI_STYLE       = 1;
    private static final int PI_DESC        = 2;
    private static final int PI_ICON        = 3;
    private static final int PI_CONTENT     = 5;
    private static final int PI_EXCLUSIVITY = 4;

    @Override
    public final boolean matchFilter(final String filter, final String filterIdentifier)
    {
        // Short-circuits in order: base filter, then description, icon and content; the first
        // match wins.
        return super.matchFilter(filter, filterIdentifier) ||
                VariableResolver.matches(shape.getDescription(), filter, true) ||
                VariableResolver.matches(shape.getIcon(), filter, true) ||
                VariableResolver.matches(shape.getContent(), filter, true);
    }

    @Override
    public String[] getOptions(final Resources resources, final int optionId)
    {
        // Only the style parameter offers option labels; every other id yields null.
        if (optionId == PI_STYLE)
            return ShapeHolder.getStyleNames(resources);
        else
            return null;
    }

    public final ShapeHolder getShape()
    {
        return shape;
    }

    @Override
    public final EventType[] getEvents()
    {
        return events;
    }

    @Override
    public final int[] getFeatureIds()
    {
        return featureIds;
    }

    @Override
    public final String getValueText(final Context context)
    {
        return shape.getDescription();
    }



    public ShapeElement(final ElementKind kind, final ShapeHolder shape)
    {
        super(kind);
        this.shape = shape;
        // The style is stored as its ShapeStyle ordinal, read back in the data constructor.
        setParam(PI_STYLE, this.shape.getStyle().ordinal());
        setParam(PI_DESC, this.shape.getDescription());
        setParam(PI_ICON, this.shape.getIcon());
        setParam(PI_CONTENT, this.shape.getContent());
        setParam(PI_EXCLUSIVITY, this.shape.getExclusivity());
    }

    public ShapeElement(final ElementKind kind, final ShapeHolder shape, final ElementData theData, final String configStr, final int ver)
    {
        super(kind, theData, configStr, ver);
        this.shape = shape;

        // A stored style number outside ShapeStyle's range throws here.
        this.shape.setStyle(ShapeStyle.values()[getIntParam(PI_STYLE)]);
        this.shape.setDescription(getStringParam(PI_DESC));
        this.shape.setIcon(getStringParam(PI_ICON));
        this.shape.setContent(getStringParam(PI_CONTENT));
        this.shape.setExclusivity(getIntParam(PI_EXCLUSIVITY));
    }

    public final void setDescription(final String d)
    {
        // Both the parameter and the shape are updated, so saving and drawing see the same
        // description.
        setParam(PI_DESC, d);
        shape.setDescription(d);
    }

    @Override
    public final String getHelpPage()
    {
        return "element_shape.html";
    }

    @Override
    public final View getView()
    {
        return (ImageView) getElementView();
    }
}
