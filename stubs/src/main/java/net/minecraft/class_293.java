// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** VertexFormat: only its size per vertex. */
public class class_293 {
    private final int vertexSize;

    public class_293(int vertexSize) {
        this.vertexSize = vertexSize;
    }

    public int method_1362() {
        return vertexSize;
    }

    /** DrawMode. */
    public enum class_5596 {
        field_27377,
        field_27378,
        field_27379,
        field_27380,
        field_27381,
        field_27382,
        field_27383
    }
}
