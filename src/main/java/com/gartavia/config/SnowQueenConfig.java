/*
 * Declares every tunable value for the reworked Snow Queen as one NeoForge config spec, built once
 * in a static initializer. Values are nested with push and pop: a root snow_queen section, a phase
 * subsection, and one subsection per skill. Each Skill constructor opens its own subsection and
 * leaves it open, so the static block can add skill-specific values into it and must then close
 * it. SPEC is built only after every push has been matched by a pop.
 */
package com.gartavia.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * 冰雪女王增强的所有可调项。所有伤害类数值都以女王自身攻击力为基准，
 * 再乘上各技能自己的倍率。
 */
public final class SnowQueenConfig {
    /**
     * Assigned last in the static block, after all values are defined and all sections closed, so
     * it holds the complete tree.
     */
    public static final ModConfigSpec SPEC;

    /** 启用增强；关闭后完全保持原版冰雪女王的行为。 */
    public static final ModConfigSpec.BooleanValue ENABLED;
    /** 最大生命倍率。 */
    public static final ModConfigSpec.DoubleValue HEALTH_MULTIPLIER;
    /** 攻击力倍率，技能伤害以女王攻击力为基础再乘各自倍率。 */
    public static final ModConfigSpec.DoubleValue ATTACK_MULTIPLIER;
    /** 技能击退倍率，再乘以 (1 - 击退抗性)。 */
    public static final ModConfigSpec.DoubleValue SKILL_KNOCKBACK;
    /** 两个技能之间的最短间隔（tick）。 */
    public static final ModConfigSpec.IntValue SKILL_INTERVAL;
    /** 冰霜技能每次命中增加的冻结值（原版单位，原版完全冻结需要 140，穿皮革护甲可免疫）。 */
    public static final ModConfigSpec.IntValue FREEZE_TICKS;
    /** 空闲时环绕目标的悬浮高度。 */
    public static final ModConfigSpec.DoubleValue HOVER_HEIGHT;

    /** 进入二阶段的血量比例。 */
    public static final ModConfigSpec.DoubleValue PHASE_TWO_HEALTH;
    /** 进入三阶段的血量比例，进入时强制极光折镜。 */
    public static final ModConfigSpec.DoubleValue PHASE_THREE_HEALTH;
    /** 三阶段（狂怒化）下技能冷却的倍率。 */
    public static final ModConfigSpec.DoubleValue RAGE_COOLDOWN_MULTIPLIER;

    /**
     * Each Skill holds the enabled, cooldown and multiplier entries for one section named by its
     * key, e.g. snow_queen.frost_waltz.
     */
    public static final Skill FROST_WALTZ;
    public static final Skill MIRROR_SHELL;
    public static final Skill RIME_TRACE;
    public static final Skill GLACIAL_COFFIN;
    public static final Skill CRYSTAL_COURT;
    public static final Skill AURORA_MIRRORS;

    // 各技能的细节参数
    public static final ModConfigSpec.DoubleValue SHELL_DAMAGE_REDUCTION;
    public static final ModConfigSpec.IntValue COFFIN_SLOW_TICKS;
    public static final ModConfigSpec.IntValue COFFIN_MAX_TARGETS;
    public static final ModConfigSpec.IntValue COURT_CRYSTALS;
    public static final ModConfigSpec.IntValue MIRROR_CYCLES;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // Opens the root section that the final pop closes, so every key below is prefixed with
        // snow_queen, e.g. snow_queen.enabled.
        builder.push("snow_queen");

        ENABLED = builder
                .comment("启用冰雪女王增强，关闭后保持暮色原版；开启时原版召唤、下坠与冰息循环被新技能取代",
                        "Enable the Snow Queen rework; disable to keep vanilla. When enabled the vanilla summon, drop and breath cycle is replaced")
                .define("enabled", true);

        HEALTH_MULTIPLIER = builder
                .comment("最大生命倍率", "Max health multiplier")
                .defineInRange("health_multiplier", 1.3D, 0.1D, 100.0D);
        ATTACK_MULTIPLIER = builder
                .comment("攻击力倍率，技能伤害以女王攻击力为基础", "Attack damage multiplier; every skill scales from the queen's attack damage")
                .defineInRange("attack_multiplier", 1.0D, 0.1D, 100.0D);
        SKILL_KNOCKBACK = builder
                .comment("技能击退倍率，再乘以 1 - 击退抗性", "Skill knockback multiplier, also scaled by 1 - knockback resistance")
                .defineInRange("skill_knockback", 1.0D, 0.0D, 2.0D);
        SKILL_INTERVAL = builder
                .comment("两个技能之间的最短间隔（tick）", "Minimum ticks between two skills")
                .defineInRange("skill_interval_ticks", 30, 0, 1200);
        // The default of 90 is below the 140 quoted for a full freeze, so one hit alone does not
        // reach it, while a second hit adds up to 180.
        FREEZE_TICKS = builder
                .comment("冰霜技能每次命中增加的冻结值，原版完全冻结需要 140，穿皮革护甲可免疫",
                        "Freeze ticks added by each frost hit; vanilla needs 140 to be fully frozen, leather armor grants immunity")
                .defineInRange("freeze_ticks", 90, 0, 1000);
        HOVER_HEIGHT = builder
                .comment("空闲时环绕目标的悬浮高度", "Hover height above the target while idle")
                .defineInRange("hover_height", 3.5D, 1.0D, 16.0D);

        // Keys defined until the matching pop are stored under snow_queen.phase, e.g.
        // snow_queen.phase.phase_two_health.
        builder.push("phase");
        PHASE_TWO_HEALTH = builder
                .comment("进入二阶段的血量比例，进入时强制召唤冰晶廷卫", "Health ratio to enter phase two; forces Crystal Court")
                .defineInRange("phase_two_health", 0.6D, 0.0D, 1.0D);
        PHASE_THREE_HEALTH = builder
                .comment("进入三阶段的血量比例，进入时强制极光折镜", "Health ratio to enter phase three; forces Aurora Mirrors")
                .defineInRange("phase_three_health", 0.3D, 0.0D, 1.0D);
        // The range tops out at 1.0, so this value can shorten a cooldown or leave it unchanged,
        // but never lengthen it.
        RAGE_COOLDOWN_MULTIPLIER = builder
                .comment("三阶段技能冷却倍率", "Skill cooldown multiplier in phase three")
                .defineInRange("rage_cooldown_multiplier", 0.7D, 0.1D, 1.0D);
        // Closes phase so the skill sections that follow sit directly under snow_queen.
        builder.pop();

        // The builder holds this comment and attaches it to the next thing defined, which is the
        // section the Skill constructor pushes.
        builder.comment("全阶段近战：霜刃圆舞，俯冲贴地旋转，六片冰刃先外扩再回收，贴身或远离可躲",
                "All phases, close range: Frost Waltz, six ice blades spiral outwards then back; stay hugged or far away");
        FROST_WALTZ = new Skill(builder, "frost_waltz", "霜刃圆舞", "Frost Waltz", 100, 0.9D);
        // Closes the section the Skill constructor opened; without it, the next skill would be
        // nested inside frost_waltz.
        builder.pop();

        builder.comment("全阶段近战：镜冰反击，展开镜面冰壳并减伤，被攻击时立即碎裂反击，未被攻击则结束时小范围爆开",
                "All phases, close range: Mirror Shell, a mirror shell reduces damage and shatters into a counter when struck, otherwise bursts weakly at the end");
        MIRROR_SHELL = new Skill(builder, "mirror_shell", "镜冰反击", "Mirror Shell", 160, 1.2D);
        // Defined before the pop, so it lands inside the mirror_shell section as
        // snow_queen.mirror_shell.damage_reduction, next to that skill's own entries.
        SHELL_DAMAGE_REDUCTION = builder
                .comment("冰壳期间的减伤比例", "Damage reduction while the shell is up")
                .defineInRange("damage_reduction", 0.6D, 0.0D, 1.0D);
        builder.pop();

        builder.comment("全阶段：霜痕描摹，升空吐出冰息在地面描线追踪目标，线上霜花按描绘顺序依次绽放",
                "All phases: Rime Trace, the breath draws a chasing line on the ground and frost flowers bloom along it in order");
        RIME_TRACE = new Skill(builder, "rime_trace", "霜痕描摹", "Rime Trace", 140, 1.0D);
        builder.pop();

        builder.comment("全阶段：冰棺封印，在玩家脚下升起六面冰棺，后半段棺壁会把人推回棺内，闭合时封冻并造成伤害",
                "All phases: Glacial Coffin, a hexagonal coffin rises around players; its walls push back inwards late, closing freezes and damages");
        GLACIAL_COFFIN = new Skill(builder, "glacial_coffin", "冰棺封印", "Glacial Coffin", 220, 1.3D);
        // Like slow_ticks, max_targets is placed inside glacial_coffin because both come after the
        // Skill constructor and before the pop.
        COFFIN_SLOW_TICKS = builder
                .comment("被封住后的缓慢时长（tick）", "Slowness duration in ticks after being sealed")
                .defineInRange("slow_ticks", 50, 0, 1200);
        COFFIN_MAX_TARGETS = builder
                .comment("一次最多封印的玩家数", "Max players sealed per cast")
                .defineInRange("max_targets", 3, 1, 16);
        builder.pop();

        builder.comment("二阶段：冰晶廷卫，召唤暮色原版冰晶守卫，并向四周释放极光脉冲",
                "Phase 2: Crystal Court, summons Twilight Forest ice crystals and releases an aurora pulse");
        CRYSTAL_COURT = new Skill(builder, "crystal_court", "冰晶廷卫", "Crystal Court", 500, 0.6D);
        // Zero is allowed, which lets a summon spawn no crystals.
        COURT_CRYSTALS = builder
                .comment("每次召唤的冰晶数量", "Ice crystals per summon")
                .defineInRange("crystals", 3, 0, 12);
        builder.pop();

        builder.comment("三阶段：极光折镜，立起六面冰镜，极光在镜间折射，第一轮六芒星中心安全，第二轮外圈六边形内部安全",
                "Phase 3: Aurora Mirrors, six ice mirrors reflect aurora beams; first a hexagram with a safe center, then the outer hexagon with a safe inside");
        AURORA_MIRRORS = new Skill(builder, "aurora_mirrors", "极光折镜", "Aurora Mirrors", 360, 1.4D);
        // Allowed values run from 1 to 8, so at least one reflection cycle is always configured.
        MIRROR_CYCLES = builder
                .comment("折射轮数，六芒星与六边形交替", "Number of reflection cycles, alternating hexagram and hexagon")
                .defineInRange("cycles", 2, 1, 8);
        builder.pop();

        // Closes snow_queen, balancing eight pushes (root, phase and six skills) against eight
        // pops before build.
        builder.pop();
        SPEC = builder.build();
    }

    /** 单个技能的可调项；构造时压入技能小节，由调用方负责弹出。 */
    public static final class Skill {
        /**
         * Each instance owns the three entries of one skill section; extra per-skill values live
         * as static fields on the outer class instead.
         */
        public final ModConfigSpec.BooleanValue enabled;
        /** 冷却（tick） */
        public final ModConfigSpec.IntValue cooldown;
        /** 伤害倍率：技能伤害 = 冰雪女王攻击力 * 倍率 */
        public final ModConfigSpec.DoubleValue multiplier;

        /**
         * Pushes key and returns with that section still open, so the caller must pop once it has
         * added any extra values. The cooldown must be between 1 and 12000 ticks, so it can never
         * be zero. The multiplier may be 0. The cn and en names appear only in the generated
         * bilingual comments. For example, FROST_WALTZ produces
         * snow_queen.frost_waltz.cooldown_ticks with a default of 100 and
         * snow_queen.frost_waltz.multiplier with a default of 0.9.
         */
        Skill(ModConfigSpec.Builder builder, String key, String cn, String en, int cooldown, double multiplier) {
            builder.push(key);
            this.enabled = builder
                    .comment("启用" + cn, "Enable " + en)
                    .define("enabled", true);
            this.cooldown = builder
                    .comment(cn + "冷却（tick）", en + " cooldown in ticks")
                    .defineInRange("cooldown_ticks", cooldown, 1, 12000);
            this.multiplier = builder
                    .comment(cn + "伤害倍率，伤害 = 冰雪女王攻击力 * 倍率", en + " damage multiplier; damage = Snow Queen attack damage * multiplier")
                    .defineInRange("multiplier", multiplier, 0.0D, 100.0D);
        }
    }

    /**
     * Private constructor: all members are static, so the class is never instantiated.
     */
    private SnowQueenConfig() {
    }
}
