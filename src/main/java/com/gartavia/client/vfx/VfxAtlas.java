/*
 * Each constant loads gartavia:textures/vfx/<name>_vfx.png and builds a glow and a flat render
 * type from it once, when the enum initializes.
 */
package com.gartavia.client.vfx;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public enum VfxAtlas {
    NAGA("naga"), LICH("lich"), MINO("minoshroom"), HYDRA("hydra"),
    KNIGHT("knight_phantom"), URGHAST("ur_ghast"), YETI("alpha_yeti"),
    QUEEN("snow_queen");

    public static final float SIZE = 256.0F;
    public final RenderType glow;
    public final RenderType flat;

    VfxAtlas(String name) {
        // MINO, for example, resolves to textures/vfx/minoshroom_vfx.png, so the texture file must
        // use the constructor string, not the constant name.
        Identifier texture = Identifier.fromNamespaceAndPath("gartavia", "textures/vfx/" + name + "_vfx.png");
        this.glow = VfxRenderTypes.glow(name, texture);
        this.flat = VfxRenderTypes.flat(name, texture);
    }
}
