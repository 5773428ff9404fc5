package ru.draravik.android.extn.smgear2.shared;

/**
 * Names shared with the main DO-RA app. Any string changed here no longer matches that package,
 * and intents and lookups stop reaching it.
 */
public class DoraBroadcastContract {

    /**
     * Название пакета DO-RA
     */
    public static final String PACKAGE_NAME = "ru.draravik.android";

    /**
     * Минимальная требуемая версия DO-RA
     */
    public static final int MIN_DORA_VERSION = 10722311;

    /**
     * Название класса сервиса, принимающего нотификации для широковещательной рассылки
     */
    public static final String BROADCAST_RECV_CLASS_NAME = "ru.draravik.android.broadcast.DoraBroadcaster";

    /**
     * Название класса главной активности DO-RA
     */
    public static final String MAIN_ACTIVITY_CLASS_NAME = "ru.draravik.android.DoraMainActivity";

    /**
     * Действие сообщения о радиации
     */
    public static final String ACT_RADIATION = "ru.draravik.android.broadcast.radiation";

    /**
     * Действие сообщения о том, что получатель радиационных сообщений зарегистрирован
     */
    public static final String ACT_RECEIVER_REGISTERED = "ru.draravik.android.broadcast.recv_registered";

    /**
     * Must stay equal to Manifest.permission.IPC.
     */
    public static final String PERM_DORA_IPC = "ru.draravik.android.IPC";
    /**
     * Параметр содержащего информацию о кол-ве радиационного фона
     */
    public static final String EXTRA_RADI_VALUE = "radi_value";

    /**
     * Параметр, содержащий информацию о температуре
     */
    public static final String EXTRA_RADI_TEMPERATURE = "radi_tempr";

    /**
     * Extra key and value for the contract version; the value is an integer.
     */
    public static final String EXTRA_CONTRACT_VERSION = "contract_version";
    public static final int    CONTRACT_VERSION       = 1;
}
