// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A baked part: its cubes, named children and current pose. */
public final class ModelPart {
    /** A box in the part's own pixels, already grown by its deformation. */
    public record Cube(float x0, float y0, float z0, float x1, float y1, float z1) {}

    public float f_104200_, f_104201_, f_104202_;
    public float f_104203_, f_104204_, f_104205_;
    public boolean f_104207_ = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = List.copyOf(cubes);
        this.children = children;
    }

    public List<Cube> cubes() {
        return cubes;
    }

    public ModelPart m_171324_(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public boolean m_233562_(String name) {
        return children.containsKey(name);
    }

    /** This part and every part below it. */
    public Stream<ModelPart> m_171331_() {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::m_171331_));
    }

    public void m_233560_(PartPose pose) {
        f_104200_ = pose.x(); f_104201_ = pose.y(); f_104202_ = pose.z();
        f_104203_ = pose.xRot(); f_104204_ = pose.yRot(); f_104205_ = pose.zRot();
    }

    public void m_233561_(PartPose pose) {
        initialPose = pose;
    }

    public void m_233569_() {
        m_233560_(initialPose);
    }

    public void m_104227_(float x, float y, float z) {
        f_104200_ = x; f_104201_ = y; f_104202_ = z;
    }

    public void m_171327_(float xRot, float yRot, float zRot) {
        f_104203_ = xRot; f_104204_ = yRot; f_104205_ = zRot;
    }

    public void m_252899_(Vector3f offset) {
        f_104200_ += offset.x(); f_104201_ += offset.y(); f_104202_ += offset.z();
    }

    public void m_253123_(Vector3f offset) {
        f_104203_ += offset.x(); f_104204_ += offset.y(); f_104205_ += offset.z();
    }

    /** Moves the pose into this part's space: its pivot (in sixteenths of a block), then z, y, x rotation. */
    public void m_104299_(PoseStack pose) {
        pose.m_252880_(f_104200_ / 16f, f_104201_ / 16f, f_104202_ / 16f);
        if (f_104203_ != 0 || f_104204_ != 0 || f_104205_ != 0) {
            pose.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
    }

    public void m_104301_(PoseStack pose, VertexConsumer out, int light, int overlay) {
        m_104306_(pose, out, light, overlay, 1f, 1f, 1f, 1f);
    }

    /** Sends the eight corners of each visible cube, placed through the pose stack, to {@code out}. */
    public void m_104306_(PoseStack pose, VertexConsumer out, int light, int overlay,
                          float r, float g, float b, float a) {
        if (!f_104207_ || (cubes.isEmpty() && children.isEmpty())) return;
        pose.m_85836_();
        m_104299_(pose);
        Matrix4f m = pose.m_85850_().m_252922_();
        for (Cube c : cubes) {
            for (int i = 0; i < 8; i++) {
                out.m_252986_(m, ((i & 1) == 0 ? c.x0() : c.x1()) / 16f,
                        ((i & 2) == 0 ? c.y0() : c.y1()) / 16f, ((i & 4) == 0 ? c.z0() : c.z1()) / 16f);
            }
        }
        for (ModelPart child : children.values()) child.m_104306_(pose, out, light, overlay, r, g, b, a);
        pose.m_85849_();
    }
}
