/*
 * Serves as the mod's entry point: the loader builds it once with the mod event bus, and the
 * constructor registers the config specs, the network registration listener and, on a physical
 * client only, the render and tick listeners that drive the visual effects. A shared logger and a
 * debug helper gated by a general config flag serve the rest of the code.
 */
package com.gartavia;

import com.mojang.logging.LogUtils;
import com.gartavia.client.vfx.ClientVfx;
import com.gartavia.client.vfx.PoseRenderData;
import com.gartavia.client.vfx.VfxRenderTypes;
import com.gartavia.config.ClientConfig;
import com.gartavia.config.GeneralConfig;
import com.gartavia.config.HydraConfig;
import com.gartavia.config.KnightConfig;
import com.gartavia.config.LichConfig;
import com.gartavia.config.MinoConfig;
import com.gartavia.config.NagaConfig;
import com.gartavia.config.SnowQueenConfig;
import com.gartavia.config.UrGhastConfig;
import com.gartavia.config.YetiConfig;
import com.gartavia.network.BossNetwork;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

/**
 * The annotation binds this class to MODID, the same id that namespaces the render-data keys.
 */
@Mod(GartaVia.MODID)
public final class GartaVia {
    public static final String MODID = "gartavia";
    public static final Logger LOGGER = LogUtils.getLogger();

    public GartaVia(IEventBus modEventBus, ModContainer modContainer) {
        // Each boss gets its own COMMON config file under the gartavia folder, so its
        // settings stay apart from the others; client-only display options go in the separate
        // CLIENT file below.
        modContainer.registerConfig(ModConfig.Type.COMMON, GeneralConfig.SPEC, "gartavia/general.toml");
        modContainer.registerConfig(ModConfig.Type.COMMON, NagaConfig.SPEC, "gartavia/naga.toml");
        modContainer.registerConfig(ModConfig.Type.COMMON, LichConfig.SPEC, "gartavia/lich.toml");
        modContainer.registerConfig(ModConfig.Type.COMMON, MinoConfig.SPEC, "gartavia/minoshroom.toml");
        modContainer.registerConfig(ModConfig.Type.COMMON, HydraConfig.SPEC, "gartavia/hydra.toml");
        modContainer.registerConfig(ModConfig.Type.COMMON, KnightConfig.SPEC, "gartavia/knight_phantom.toml");
        modContainer.registerConfig(ModConfig.Type.COMMON, UrGhastConfig.SPEC, "gartavia/ur_ghast.toml");
        modContainer.registerConfig(ModConfig.Type.COMMON, YetiConfig.SPEC, "gartavia/alpha_yeti.toml");
        modContainer.registerConfig(ModConfig.Type.COMMON, SnowQueenConfig.SPEC, "gartavia/snow_queen.toml");
        modContainer.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC, "gartavia/client.toml");
        // Added outside the side check, so network registration happens on both client and server.
        modEventBus.addListener(BossNetwork::register);

        // Everything inside touches client-only rendering classes, so a dedicated server never
        // registers it; registration hooks go on the mod bus, while the tick, frame and camera
        // listeners go on the game-wide NeoForge bus.
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            modEventBus.addListener(PoseRenderData::register);
            modEventBus.addListener(VfxRenderTypes::register);
            NeoForge.EVENT_BUS.addListener(ClientVfx::onClientTick);
            NeoForge.EVENT_BUS.addListener(ClientVfx::onRenderLevel);
            NeoForge.EVENT_BUS.addListener(ClientVfx::onCameraAngles);
        }
    }

    /**
     * Logs at info level only while the general debug flag is on, so a disabled call costs one
     * config read; placeholders use SLF4J {} syntax.
     */
    public static void debug(String message, Object...  args) {
        if (GeneralConfig.DEBUG_LOG.get()) {
            LOGGER.info(message, args);
        }
    }
}
