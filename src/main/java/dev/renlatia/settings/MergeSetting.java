/*
 * Defines the fixed list of session rules, each with a display name, a description, an icon
 * material and whether it starts enabled. MergeSettings reads isDefaultEnabled to fill a new set
 * of toggles and as the fallback for any key it has no entry for. The other getters only return
 * the stored constructor values.
 */
package dev.renlatia.settings;

import org.bukkit.Material;

/**
 * Каждая настройка задаёт правило сессии: название, описание, иконку и значение по умолчанию.
 */
public enum MergeSetting {
    /**
     * Arguments run in the order display name, description, icon, default. Only SHARED_HUNGER,
     * SOUL_ECHO, ITEM_BOND and EXP_LINK pass true, so a new MergeSettings starts with exactly
     * those four enabled. Adding a constant here also adds it to every new MergeSettings.
     */
    HARDCORE(        "Хардкор",                     "Одна жизнь на всю команду. Смерть любого — конец.",         Material.SKELETON_SKULL, false),
    SHARED_HUNGER(   "Общий голод",                 "Шкала голода и насыщения общая у всех.",                       Material.COOKED_BEEF,   true),
    NO_NATURAL_REGEN("Без регенерации",             "Естественная регенерация отключена (UHC-стиль).",              Material.GOLDEN_APPLE,  false),
    DOUBLE_DAMAGE(   "Двойной урон",                "Любой урон по игрокам удваивается.",                          Material.IRON_SWORD,    false),
    FRIENDLY_FIRE(   "Огонь по своим",              "Участники команды могут ранить друг друга.",                  Material.TNT,           false),
    NIGHT_CURSE(     "Проклятие ночи",              "В merge-мире всегда ночь.",                                    Material.CLOCK,         false),
    CHAOS_PULSE(     "Пульс хаоса",                 "Каждые 3 минуты случайный эффект на всю команду.",            Material.AMETHYST_SHARD, false),
    SOUL_ECHO(       "Эхо души",                    "При HP ≤ 4 сердца у всех появляется Glowing + warning.",      Material.ENDER_EYE, true),
    SHARED_ENDER(    "Общий эндер-сундук",          "Содержимое эндер-сундука синхронизируется.",                  Material.ENDER_CHEST,   false),
    MOB_FRENZY(      "Безумие мобов",               "Сложность Hard + мобы чуть сильнее и чаще.",                  Material.ZOMBIE_HEAD,   false),
    ITEM_BOND(       "Связь предметов",             "Выкинутый предмет выпадает у всех из того же слота.",         Material.HOPPER,        true),
    EXP_LINK(        "Связь опыта",                 "Уровень и полоска XP общие (вкл. по умолчанию).",             Material.EXPERIENCE_BOTTLE, true),
    BLOOD_MIRROR(    "Кровавое зеркало",            "Часть урона (25%) отражается на ближайшего тиммейта.",        Material.REDSTONE,      false),
    SCAVENGER(       "Мусорщик",                    "Старт без верстака: крафт верстака запрещён 10 мин.",          Material.CRAFTING_TABLE, false);

    private final String displayName;
    private final String description;
    private final Material icon;
    private final boolean defaultEnabled;

    /**
     * Stores the four arguments as given, without checks; all fields are final, so a constant
     * never changes once the enum is loaded.
     */
    MergeSetting(String displayName, String description, Material icon, boolean defaultEnabled) {
        this.displayName = displayName;
        this.description = description;
        this.icon = icon;
        this.defaultEnabled = defaultEnabled;
    }

    /**
     * Returns the Russian display text unchanged; the description getter below does the same.
     */
    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public Material getIcon() {
        return icon;
    }

    public boolean isDefaultEnabled() {
        return defaultEnabled;
    }
}
