/*
 * Builds the Ur-Ghast rework settings as one NeoForge config spec inside a static initializer and
 * exposes each value as a public static handle. Values are grouped under an ur_ghast section, with
 * a phase subsection and one subsection per skill. Each Skill instance opens its own section and
 * defines the three shared skill values there. The initializer must push and pop sections in
 * matching order, and SPEC is built only after the last pop.
 */
package com.gartavia.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class UrGhastConfig {
    /**
     * Assigned last in the static block, so it holds every value defined before it.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.DoubleValue HEALTH_MULTIPLIER;
    /**
     * Range 0 to 1000. By the stated formula, damage is attack damage times the skill multiplier,
     * so an attack damage of 10 with Tear Volley's default 0.80 gives 8.
     */
    public static final ModConfigSpec.DoubleValue BASE_ATTACK;
    public static final ModConfigSpec.DoubleValue ATTACK_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue SKILL_KNOCKBACK;
    /**
     * Zero is accepted, so the spec itself allows skills back to back; the upper bound is 1200
     * ticks.
     */
    public static final ModConfigSpec.IntValue SKILL_INTERVAL;
    /**
     * Each phase ratio is checked only against its own 0 to 1 range, not against the other ratio.
     */
    public static final ModConfigSpec.DoubleValue PHASE_TWO_HEALTH;
    public static final ModConfigSpec.DoubleValue PHASE_THREE_HEALTH;
    /**
     * The range tops out at 1.0, so this value can only shorten cooldowns; for example a 360-tick
     * cooldown times the default 0.70 becomes 252.
     */
    public static final ModConfigSpec.DoubleValue RAGE_COOLDOWN_MULTIPLIER;

    /**
     * Each Skill holds the enabled flag, cooldown and damage multiplier for one skill, and the int
     * field beside it is an extra value stored in that skill's section.
     */
    public static final Skill TEAR_VOLLEY;
    public static final ModConfigSpec.IntValue VOLLEY_TEARS;
    public static final Skill WAILING_CONE;
    public static final ModConfigSpec.IntValue WAIL_SLOWNESS_TICKS;
    public static final Skill TEAR_STORM;
    public static final ModConfigSpec.IntValue STORM_INTERVAL;
    public static final Skill TEAR_PRISM;
    public static final ModConfigSpec.IntValue PRISM_CYCLES;
    public static final Skill CRIMSON_LIGHTNING;
    public static final ModConfigSpec.IntValue LIGHTNING_STRIKES;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.push("ur_ghast");
        ENABLED = b.comment("启用暮初恶魂增强，关闭后保持暮色原版；开启时原版火球与暴怒泪雨伤害被新技能取代，召唤小恶魂与暴怒减伤保留", "Enable the Ur-Ghast rework; disable to keep vanilla. When enabled the vanilla fireballs and tantrum tear damage are replaced, minion summoning and tantrum damage reduction are kept")
                .define("enabled", true);
        HEALTH_MULTIPLIER = b.comment("最大生命倍率", "Max health multiplier")
                .defineInRange("health_multiplier", 1.2D, 0.1D, 100.0D);
        BASE_ATTACK = b.comment("基础攻击力，恶魂本身没有攻击力属性，所有技能伤害以此为基础", "Base attack damage; the Ur-Ghast has no attack attribute so every skill scales from this value")
                .defineInRange("base_attack", 10.0D, 0.0D, 1000.0D);
        ATTACK_MULTIPLIER = b.comment("攻击力倍率", "Attack damage multiplier")
                .defineInRange("attack_multiplier", 1.0D, 0.1D, 100.0D);
        SKILL_KNOCKBACK = b.comment("技能击退倍率，再乘以 1 - 击退抗性", "Skill knockback multiplier, also scaled by 1 - knockback resistance")
                .defineInRange("skill_knockback", 1.0D, 0.0D, 2.0D);
        SKILL_INTERVAL = b.comment("两个技能之间的最短间隔（tick）", "Minimum ticks between two skills")
                .defineInRange("skill_interval_ticks", 40, 0, 1200);

        // Phase values sit under ur_ghast.phase. The pop after them closes this section before any skill
        // section opens.
        b.push("phase");
        PHASE_TWO_HEALTH = b.comment("进入二阶段的血量比例，进入时强制释放泪晶棱阵", "Health ratio to enter phase two; forces Tear Prism")
                .defineInRange("phase_two_health", 0.60D, 0.0D, 1.0D);
        PHASE_THREE_HEALTH = b.comment("进入三阶段的血量比例，进入时强制释放赤泪雷殛", "Health ratio to enter phase three; forces Crimson Lightning")
                .defineInRange("phase_three_health", 0.30D, 0.0D, 1.0D);
        RAGE_COOLDOWN_MULTIPLIER = b.comment("三阶段技能冷却倍率", "Skill cooldown multiplier in phase three")
                .defineInRange("rage_cooldown_multiplier", 0.70D, 0.1D, 1.0D);
        b.pop();

        b.comment("全阶段：泪珠追魂，赤晶泪珠先环绕恶魂，再逐颗射出并缓慢追踪目标，命中或撞墙时溅开", "All phases: Tear Volley, crimson tears orbit the Ur-Ghast and are fired one by one, slowly homing and splashing on impact");
        // The comment queued just above attaches to the section that Skill pushes. That section
        // stays open, so the tears value below lands under tear_volley until the pop after it
        // closes it. Every skill block follows this pattern: the constructor pushes and the caller
        // pops. A missing pop would nest the next skill inside this one.
        TEAR_VOLLEY = new Skill(b, "tear_volley", "泪珠追魂", "Tear Volley", 90, 0.80D);
        // Defined under tear_volley because that section is still open; the default 6 becomes 8
        // from phase two by the stated rule.
        VOLLEY_TEARS = b.comment("一轮泪珠数量，二阶段起额外 +2", "Tears per volley, +2 from phase two")
                .defineInRange("tears", 6, 1, 30);
        b.pop();

        b.comment("全阶段：恸哭锥波，恶魂吸气后朝目标发出三道锥形声浪，命中造成伤害并减速，侧移出锥形范围即可躲避", "All phases: Wailing Cone, three cone-shaped sound waves toward the target that damage and slow; step out of the cone to dodge");
        WAILING_CONE = new Skill(b, "wailing_cone", "恸哭锥波", "Wailing Cone", 140, 0.70D);
        WAIL_SLOWNESS_TICKS = b.comment("声浪造成的缓慢时长（tick）", "Slowness duration from a wave in ticks")
                .defineInRange("slowness_ticks", 40, 0, 600);
        b.pop();

        b.comment("暴怒时：泪幕风暴，取代原版暴怒的泪水伤害，恶魂身下形成乌云，带缺口的泪水雨幕从玩家身旁横扫而过，从缺口穿过即可躲避", "During tantrum: Tear Curtain, replaces the vanilla tantrum damage with sweeping walls of tear rain that each have a gap to slip through");
        // The cooldown default of 1 is the lowest the Skill range accepts, and the spacing of
        // curtains is set separately by interval_ticks.
        TEAR_STORM = new Skill(b, "tear_storm", "泪幕风暴", "Tear Curtain", 1, 0.50D);
        // Minimum 10 ticks; by the stated 30% cut, the default 50 becomes 35 in phase three.
        STORM_INTERVAL = b.comment("每名玩家两道雨幕之间的间隔（tick），三阶段缩短 30%", "Ticks between two curtains per player, 30% shorter in phase three")
                .defineInRange("interval_ticks", 50, 10, 1200);
        b.pop();

        b.comment("二阶段：泪晶棱阵，目标周围升起六颗泪晶，两两对穿连成三道贯穿中心的光束，先闪烁预警再点亮，每轮旋转角度不同，站在光束间隙即可躲避", "Phase 2: Tear Prism, six crystals rise around the target and link into three beams through the center; each cycle flashes a warning first and rotates, stand between the beams to dodge");
        TEAR_PRISM = new Skill(b, "tear_prism", "泪晶棱阵", "Tear Prism", 320, 0.90D);
        PRISM_CYCLES = b.comment("光束轮数", "Number of beam cycles")
                .defineInRange("cycles", 4, 1, 20);
        b.pop();

        b.comment("三阶段：赤泪雷殛，赤红雷电追着目标落下，每道雷落下前地面都有预警", "Phase 3: Crimson Lightning, telegraphed crimson bolts chase the target");
        // Highest default multiplier and cooldown of the five skills: 1.60 and 360 ticks.
        CRIMSON_LIGHTNING = new Skill(b, "crimson_lightning", "赤泪雷殛", "Crimson Lightning", 360, 1.60D);
        LIGHTNING_STRIKES = b.comment("雷击次数", "Number of strikes")
                .defineInRange("strikes", 8, 1, 40);
        b.pop();

        // Closes ur_ghast, pushed at the top. Pushes and pops must balance before build.
        b.pop();
        // Built after the final pop, when every push has been matched.
        SPEC = b.build();
    }

    /** Per-skill settings; leaves the skill's section pushed so the caller can add extra values before popping it. */
    public static final class Skill {
        public final ModConfigSpec.BooleanValue enabled;
        public final ModConfigSpec.IntValue cooldown;
        public final ModConfigSpec.DoubleValue multiplier;

        /**
         * Pushes the key section and defines the same three keys in it, so each skill's paths
         * differ only by section, for example ur_ghast.tear_volley.cooldown_ticks. The bilingual
         * comments are built by joining cn and en with fixed text.
         */
        Skill(ModConfigSpec.Builder b, String key, String cn, String en, int cooldown, double multiplier) {
            b.push(key);
            this.enabled = b.comment("启用" + cn, "Enable " + en).define("enabled", true);
            // The lower bound of 1 rejects a zero cooldown in the file; the upper bound is 12000
            // ticks.
            this.cooldown = b.comment(cn + "冷却（tick）", en + " cooldown in ticks")
                    .defineInRange("cooldown_ticks", cooldown, 1, 12000);
            // A multiplier of 0 is accepted and by the stated formula gives zero damage.
            this.multiplier = b.comment(cn + "伤害倍率，伤害 = 恶魂攻击力 * 倍率", en + " damage multiplier; damage = Ur-Ghast attack damage * multiplier")
                    .defineInRange("multiplier", multiplier, 0.0D, 100.0D);
        }
    }

    /**
     * The private constructor blocks instances, so callers reach the settings only through the
     * static fields.
     */
    private UrGhastConfig() {
    }
}
