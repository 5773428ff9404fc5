package ru.draravik.android.extn.smgear2;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int ic_playmarket=0x7f020001;
    }
    public static final class id {
        public static final int InstallReqAct_llid_installBtn=0x7f070001;
        public static final int InstallReqAct_llid_moreInfo=0x7f070002;
        public static final int InstallReqAct_llid_text=0x7f070000;
        public static final int WgtInstallProcAct_llid_okBtn=0x7f070005;
        public static final int WgtInstallProcAct_llid_text=0x7f070004;
        public static final int llid_stopService=0x7f070003;
    }
    public static final class layout {
        public static final int dora_install_req_activity=0x7f030000;
        public static final int simple_activity=0x7f030001;
        public static final int wgt_install_proc_activity=0x7f030002;
    }
    public static final class string {
        public static final int DoraInstallReq_Actv_button=0x7f050000;
        public static final int DoraInstallReq_Actv_moreInfo=0x7f050001;
        public static final int DoraInstallReq_Actv_text=0x7f050002;
        public static final int DoraInstallReq_ErrorMarketOpen=0x7f050003;
        public static final int DoraInstallReq_Notif_details=0x7f050004;
        public static final int DoraInstallReq_Notif_text=0x7f050005;
        public static final int DoraInstallReq_Notif_title=0x7f050006;
        public static final int Dora_official=0x7f050007;
        public static final int ExtensionUpdateReq_Notif_details=0x7f050008;
        public static final int ExtensionUpdateReq_Notif_text=0x7f050009;
        public static final int ExtensionUpdateReq_Notif_title=0x7f05000a;
        public static final int Meas_mkSvH=0x7f05000b;
        public static final int Perm_accessory_IPC_descr=0x7f05000c;
        public static final int Perm_accessory_IPC_label=0x7f05000d;
        public static final int Permission_accessory_IPC=0x7f05001b;
        public static final int RadiStat_text_Danger=0x7f05000e;
        public static final int RadiStat_text_Normal=0x7f05000f;
        public static final int RadiStat_text_Off=0x7f050010;
        public static final int RadiStat_text_Warning=0x7f050011;
        public static final int SMGear2_Msg_Connected=0x7f050012;
        public static final int SMGear2_Msg_DisConnected=0x7f050013;
        public static final int SMGear2_Msg_ErrorConnection=0x7f050014;
        public static final int SMGear2_Msg_ErrorSending=0x7f050015;
        public static final int WgtInstallProc_Actv_text=0x7f050016;
        public static final int WgtInstallProc_Notif_details=0x7f050017;
        public static final int WgtInstallProc_Notif_text=0x7f050018;
        public static final int WgtInstallProc_Notif_title=0x7f050019;
        public static final int app_name=0x7f05001a;
    }
    public static final class style {
        public static final int AppTheme=0x7f060000;
    }
    public static final class xml {
        public static final int accessoryservices=0x7f040000;
    }
}
