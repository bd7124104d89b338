// Stand-in for GeckoLib 4: one bone of a baked model: name, parent and children, its live rotation (radians) and whether it hides its children.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class GeoBone {
    private final GeoBone parent;
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private float rotX, rotY, rotZ;
    private boolean childrenHidden;

    public GeoBone(@Nullable GeoBone parent, String name) {
        this.parent = parent;
        this.name = name;
        if (parent != null) parent.children.add(this);
    }

    public String getName() {
        return name;
    }

    @Nullable
    public GeoBone getParent() {
        return parent;
    }

    public List<GeoBone> getChildBones() {
        return children;
    }

    public float getRotX() {
        return rotX;
    }

    public float getRotY() {
        return rotY;
    }

    public float getRotZ() {
        return rotZ;
    }

    public void setRotX(float rotX) {
        this.rotX = rotX;
    }

    public void setRotY(float rotY) {
        this.rotY = rotY;
    }

    public void setRotZ(float rotZ) {
        this.rotZ = rotZ;
    }

    public void updateRotation(float x, float y, float z) {
        rotX = x;
        rotY = y;
        rotZ = z;
    }

    /**
     * In this stub the new position is thrown away, unlike GeckoLib, whose bone stores it for
     * rendering.
     */
    public void updatePosition(float x, float y, float z) {}

    /**
     * The scale is also ignored here, while GeckoLib keeps it on the bone.
     */
    public void updateScale(float x, float y, float z) {}

    /**
     * This does nothing in the stub, whereas GeckoLib records that the bone is hidden.
     */
    public void setHidden(boolean hidden) {}

    public boolean isHidingChildren() {
        return childrenHidden;
    }

    public void setChildrenHidden(boolean hideChildren) {
        this.childrenHidden = hideChildren;
    }

    @Override
    public String toString() {
        return "GeoBone[" + name + "]";
    }
}
