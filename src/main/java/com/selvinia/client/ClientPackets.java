/*
 * Applies server packets to the client's static ClientState and to the open screen. onState swaps
 * in each new snapshot, then closes the character select screen and stops round music when the
 * snapshot no longer calls for them. onFx turns each effect kind into titles, flashes, shakes or
 * other timers that ClientState.tick counts down once per tick. openSelect opens the selection
 * screen for the role the packet carries.
 */
package com.selvinia.client;

import com.selvinia.game.Phase;
import com.selvinia.game.Role;
import com.selvinia.network.FxPacket;
import com.selvinia.network.OpenSelectPacket;
import com.selvinia.network.StatePacket;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;

/** Hands incoming state/effect packets to the client-only handlers. */
public final class ClientPackets {

    private ClientPackets() {}

    public static void onState(StatePacket packet) {
        // This has to be computed before the next line replaces ClientState.state, because
        // ClientState.phase() reads the old snapshot. For example, a RESULTS snapshot followed by
        // a ROUND one gives true, which zeroes textTicks and cuts the 600-tick results title
        // short.
        boolean leftResults = ClientState.phase() == Phase.RESULTS
                && Phase.byId(packet.phase) != Phase.RESULTS;
        ClientState.state = packet;
        if (leftResults) ClientState.textTicks = 0;
        // If the select screen is open but the match no longer wants it, close it locally.
        Minecraft mc = Minecraft.m_91087_();
        // The screen is closed when the match is inactive or its phase is anything other than
        // SELECT.
        if (mc.f_91080_ instanceof CharacterSelectScreen
                && (!packet.active || Phase.byId(packet.phase) != Phase.SELECT)) {
            mc.m_91152_(null);
        }
        if (!packet.active) RoundMusic.stopNow();
    }

    public static void onFx(FxPacket fx) {
        switch (fx.kind) {
            case HURT -> {
                ClientState.flash(0x55FF0000, 8);
                ClientState.shake(1.2F, 6);
            }
            case DOWNED -> {
                ClientState.title("DOWNED", "You will get back up. Stay away from him.", 0xFF4040, 70);
                ClientState.flash(0x99FF0000, 24);
                ClientState.shake(3.0F, 14);
            }
            case GOT_UP -> ClientState.title("BACK UP", "", 0x70FF70, 30);
            case KILLED -> {
                ClientState.title("YOU DIED", "Watching until the round ends", 0xC01010, 90);
                ClientState.flash(0xCC400000, 40);
                ClientState.shake(4.0F, 20);
            }
            case ESCAPED -> ClientState.title("ESCAPED", "You made it out", 0x70FF70, 90);
            case STUNNED -> {
                // The server's stun length is floored at 20 ticks: an arg of 5 shows the title for
                // 20 ticks, while 60 shows it for 60.
                ClientState.title("STUNNED", "", 0xFFD040, Math.max(20, fx.arg));
                ClientState.shake(2.0F, 10);
            }
            case PARRY -> {
                ClientState.title("PARRIED", "Evil Steve is stunned -- run", 0x80E0FF, 35);
                ClientState.flash(0x66FFFFFF, 6);
            }
            case SEEN -> {
                ClientState.seenTicks = fx.arg;
                ClientState.title("HE SEES YOU", "", 0xFF2020, 40);
            }
            case REVEAL -> ClientState.title("I SEE YOU", "", 0xFF2020, 25);
            // flareTotal keeps the starting length so that flareTicks can be read against it. The
            // floor of 1 means an arg of 0 still yields a one-tick surge and a non-zero total.
            case FLARE -> { ClientState.flareTicks = Math.max(1, fx.arg); ClientState.flareTotal = ClientState.flareTicks; }
            case EXIT_OPEN -> ClientState.title("AN EXIT HAS OPENED", "Follow the marker", 0x70FF70, 70);
            case ROUND_START -> {
                // arg holds a Role ordinal, and any value other than KILLER's ordinal gets the
                // survivor title.
                if (fx.arg == Role.KILLER.ordinal()) {
                    ClientState.title("HUNT", "Catch them before they escape", 0xFF3030, 70);
                } else {
                    ClientState.title("SURVIVE", "An exit opens at 0:30", 0x80E0FF, 70);
                }
            }
            // An arg of 1 picks the first colour and any other value picks the second. The
            // 600-tick title is cleared early by onState once the phase leaves RESULTS.
            case RESULTS -> ClientState.title(fx.text, "", fx.arg == 1 ? 0xFF3030 : 0x70FF70, 600);
            case SCREENSHOT -> { ClientState.pendingScreenshot = fx.text; ClientState.screenshotDelay = 3; }
            case POINTS -> ClientState.popPoints(fx.arg, fx.text);
            case LAST_STAND -> {
                ClientState.title("LAST ONE STANDING", "The clock is back. He is faster than you -- use the fences.",
                        0xFFD040, 80);
                ClientState.flash(0x55FFD040, 10);
            }
            case OPEN_SHOP -> Minecraft.m_91087_().m_91152_(new ShopScreen());
            case CAMERA -> {
                CameraType[] types = CameraType.values();
                // arg is clamped into the enum's index range, so -1 becomes 0 and a value past the
                // end becomes the last CameraType.
                Minecraft.m_91087_().f_91066_.m_92157_(
                        types[Math.max(0, Math.min(types.length - 1, fx.arg))]);
            }
            // Kinds without a case are ignored.
            default -> { }
        }
    }

    public static void openSelect(OpenSelectPacket packet) {
        // Any role value other than KILLER's ordinal falls back to SURVIVOR.
        Role role = packet.role == Role.KILLER.ordinal() ? Role.KILLER : Role.SURVIVOR;
        Minecraft.m_91087_().m_91152_(new CharacterSelectScreen(role, packet.current));
    }
}
