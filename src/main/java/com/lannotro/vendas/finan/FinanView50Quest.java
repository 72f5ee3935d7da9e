/*
 * Shows a panel of six quest tiles, puts a faded check overlay on some of them, and links tiles to
 * backup setup, a video tutorial and app sharing. The static isPending() and setQuest() read and
 * write the quest state kept in RegistryStore and AppConfig. The two-argument constructor inflates
 * the layout and calls setupQuestItem() once for each quest type, so the marks show the stored
 * state at construction. Nothing in this class runs setupQuestItem() again afterwards.
 */
package com.lannotro.vendas.finan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.drawer.menu.DrawerMenu;
import app.sales.db.AppConfig;
import app.sales.db.RegistryStore;

import com.lannotro.backup.google.GDriveConfigurarActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.tutorial.YouTubeTutorial;

import java.util.Observable;

public class FinanView50Quest extends FinanViewBase {
    public static final int DEFAULT_FLAG = 0;
    public View showHideButton;
    public LinearLayout questContainer;
    public OnClickListener showHideListener = new OnClickListener() {
        public void onClick(View v) {
            toggleVisibility();
        }
    };

    /**
     * The constructor sets up the tiles in this declared order.
     */
    public enum QuestType {
        QUEST_INICIAR,
        QUEST_BACKUP,
        QUEST_VIDEO_COUNT,
        QUEST_CADASTRAR_CONTA,
        QUEST_PAGAR_CONTA,
        QUEST_INDICAR_APP
    }

    /**
     * Returns true only for QUEST_INICIAR when its stored flag is set, QUEST_BACKUP when
     * AppConfig.hasDaysLeft is false, and QUEST_VIDEO_COUNT when the stored count is at least 2. It
     * returns false for every other quest. A true result is what puts the check icon on a tile.
     */
    public static boolean isPending(QuestType quest) {
        if (quest == QuestType.QUEST_INICIAR) {
            return RegistryStore.readBoolean(RegistryStore.RegistryKey.QUEST_INICIAR, false);
        }
        if (quest == QuestType.QUEST_BACKUP) {
            return !AppConfig.hasDaysLeft();
        }
        if (quest == QuestType.QUEST_VIDEO_COUNT) {
            return RegistryStore.readInt(RegistryStore.RegistryKey.QUEST_VIDEO_COUNT) >= 2;
        }
        if (quest == QuestType.QUEST_CADASTRAR_CONTA) {
            RegistryStore.writeBoolean(RegistryStore.RegistryKey.QUEST_CADASTRAR_CONTA, false);
        }
        if (quest == QuestType.QUEST_PAGAR_CONTA) {
            RegistryStore.writeBoolean(RegistryStore.RegistryKey.QUEST_PAGAR_CONTA, false);
        }
        if (quest == QuestType.QUEST_INDICAR_APP) {
            RegistryStore.writeBoolean(RegistryStore.RegistryKey.QUEST_INDICAR_APP, false);
        }
        return false;
    }

    /**
     * For most quests, stores make directly. For QUEST_BACKUP only false has an effect (calling
     * AppConfig.markBackupDone()), and true does nothing. For QUEST_VIDEO_COUNT, true writes 2 and
     * false writes 0, so isPending()'s ">= 2" test then returns true or false.
     */
    public static void setQuest(QuestType quest, boolean make) {
        if (quest == QuestType.QUEST_INICIAR) {
            RegistryStore.writeBoolean(RegistryStore.RegistryKey.QUEST_INICIAR, make);
        }
        if (quest == QuestType.QUEST_BACKUP && !make) {
            AppConfig.markBackupDone();
        }
        if (quest == QuestType.QUEST_VIDEO_COUNT) {
            int count;
            if (make) {
                count = 2;
            } else {
                count = 0;
            }
            RegistryStore.writeInt(RegistryStore.RegistryKey.QUEST_VIDEO_COUNT, count);
        }
        if (quest == QuestType.QUEST_CADASTRAR_CONTA) {
            RegistryStore.writeBoolean(RegistryStore.RegistryKey.QUEST_CADASTRAR_CONTA, make);
        }
        if (quest == QuestType.QUEST_PAGAR_CONTA) {
            RegistryStore.writeBoolean(RegistryStore.RegistryKey.QUEST_PAGAR_CONTA, make);
        }
        if (quest == QuestType.QUEST_INDICAR_APP) {
            RegistryStore.writeBoolean(RegistryStore.RegistryKey.QUEST_INDICAR_APP, make);
        }
    }

    /**
     * Empty override, so calls to updateTitle() on this panel do nothing.
     */
    @Override
    public void updateTitle() {
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    /**
     * Observer callback that reloads only while isVisible() is true and the argument is null; it
     * calls super.refresh() directly.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (isVisible()) {
            if (data == null) {
                super.refresh();
            }
        }
    }

    /**
     * Leaves showHideButton and questContainer null and builds no tiles; only the two-argument
     * constructor inflates the layout.
     */
    public FinanView50Quest(Context context) {
        super(context);

    }

    public FinanView50Quest(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewId = 50;
        title = context.getString(R.string.finan_desafio);
        iconRes = R.drawable.painel_quest;
        order = 230;

        // Inflating with attachToRoot true places the layout in this view, so findViewById below
        // finds ll_container and the tiles.
        LayoutInflater li = (LayoutInflater) context.getSystemService("layout_inflater");
        li.inflate(R.layout.finan_view_50_quest, this, true);
        showHideButton = findViewById(R.id.btnShowHide);
        showHideButton.setOnClickListener(showHideListener);
        questContainer = (LinearLayout) findViewById(R.id.ll_container);
        // Must follow the questContainer lookup, because setupQuestItem() finds each tile inside
        // it.
        setupQuestItem(QuestType.QUEST_INICIAR);
        setupQuestItem(QuestType.QUEST_BACKUP);
        setupQuestItem(QuestType.QUEST_VIDEO_COUNT);
        setupQuestItem(QuestType.QUEST_CADASTRAR_CONTA);
        setupQuestItem(QuestType.QUEST_PAGAR_CONTA);
        setupQuestItem(QuestType.QUEST_INDICAR_APP);
    }

    /**
     * Setting alpha 0.4 on the frame fades the whole tile, including the icon added after it. The
     * icon wraps its content at the bottom-end corner with 10 px margins, and each call adds one
     * more icon.
     */
    public void addCheckIcon(FrameLayout frame) {
        frame.setAlpha(0.4f);
        ImageView view = new ImageView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        params.setMargins(0, 0, 10, 10);
        params.gravity = Gravity.END | Gravity.BOTTOM;
        view.setLayoutParams(params);
        view.setImageResource(R.drawable.ok_sign);
        frame.addView(view);
    }

    /**
     * Acts only on the types it tests. QUEST_CADASTRAR_CONTA and QUEST_PAGAR_CONTA match no
     * branch, so their tiles get neither a check nor a click handler.
     */
    public void setupQuestItem(QuestType tipo) {
        if (tipo == QuestType.QUEST_INICIAR) {
            addCheckIcon((FrameLayout) questContainer.findViewById(R.id.frmIniciar));
        }
        if (tipo == QuestType.QUEST_BACKUP) {
            FrameLayout backup = (FrameLayout) questContainer.findViewById(R.id.frmBackup);
            if (isPending(QuestType.QUEST_BACKUP)) {
                addCheckIcon(backup);
            }
            // The backup tile opens the Google Drive setup screen whether or not it carries the
            // check.
            backup.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), GDriveConfigurarActivity.class);
                    ((Activity) getContext()).startActivity(intent);
                }
            });
        }
        if (tipo == QuestType.QUEST_VIDEO_COUNT) {
            FrameLayout frame = (FrameLayout) questContainer.findViewById(R.id.frmVideo);
            if (isPending(QuestType.QUEST_VIDEO_COUNT)) {
                addCheckIcon(frame);
            }
            frame.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), YouTubeTutorial.class);
                    ((Activity) getContext()).startActivity(intent);
                }
            });
        }
        // The sharing tile never gets a check here; its click calls DrawerMenu.shareApp() with the
        // hosting Activity.
        if (tipo == QuestType.QUEST_INDICAR_APP) {
            ((FrameLayout) questContainer.findViewById(R.id.frmIndicacao)).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    DrawerMenu.shareApp((Activity) getContext());
                }
            });
        }
    }
}
