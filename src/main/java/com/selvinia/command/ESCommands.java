/*
 * Registers the /selvinia command tree and an /es alias that redirects to it. Each leaf handler
 * looks up the server's GameManager through game(c), calls one of its methods, and echoes the
 * result through say or sayAll. Settings go through tune, which applies them with Tuning.set;
 * saved then also writes them with ESConfig.save. The shop, camera and screenshot handlers send an
 * FxPacket through ESNetwork instead of changing game state. Handlers return 1, or the number of
 * lines shown, on success and 0 when a value is rejected.
 */
package com.selvinia.command;

import com.selvinia.ESConfig;
import com.selvinia.character.Characters;
import com.selvinia.entity.BotEntity;
import com.selvinia.game.AbilityKey;
import com.selvinia.game.GameManager;
import com.selvinia.game.Tuning;
import com.selvinia.network.ESNetwork;
import com.selvinia.network.FxPacket;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.tree.LiteralCommandNode;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.server.level.ServerPlayer;

/** Every /es command, all of it funnelled through one {@link GameManager}. */
public final class ESCommands {

    /**
     * The private constructor means the class is only used through its static register method.
     */
    private ESCommands() {
    }

    /**
     * Both nodes go into the dispatcher passed in, so they are built once, and the alias can only
     * be registered after the root node exists.
     */
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // The node returned here is kept in root so that the /es alias can redirect to this exact
        // node.
        LiteralCommandNode<CommandSourceStack> root = d.register(Commands.m_82127_("selvinia")
                .then(Commands.m_82127_("join").executes(c -> {
                    // The caller's player comes from m_81375_ on the source, and the confirmation
                    // is sent after join returns.
                    game(c).join(c.getSource().m_81375_());
                    return say(c, "Joining the lobby.");
                }))
                .then(Commands.m_82127_("leave").executes(c -> {
                    // Leaving goes through the same GameManager as joining, so the two handlers
                    // stay in step.
                    game(c).leave(c.getSource().m_81375_());
                    return say(c, "You left Tales from the Seed. /selvinia join to come back.");
                }))
                .then(Commands.m_82127_("status").executes(c -> sayAll(c, game(c).status())))
                .then(Commands.m_82127_("coins").executes(c -> {
                    // The coin count is read from GameManager at the moment the command runs and
                    // is not cached here.
                    ServerPlayer player = c.getSource().m_81375_();
                    return say(c, "You have " + game(c).coins(player) + " coins.");
                }))
                .then(Commands.m_82127_("shop").executes(c -> {
                    // The packet goes only to the calling player; the server sends nothing else
                    // and only echoes a confirmation.
                    ESNetwork.toPlayer(c.getSource().m_81375_(), new FxPacket(FxPacket.Kind.OPEN_SHOP, 0, ""));
                    return say(c, "Opening the shop.");
                }))
                .then(Commands.m_82127_("pause").requires(ESCommands::op)
                        .executes(c -> say(c, game(c).setPaused(!game(c).paused)))
                        .then(Commands.m_82129_("on", BoolArgumentType.bool())
                                .executes(c -> say(c, game(c).setPaused(BoolArgumentType.getBool(c, "on"))))))
                .then(Commands.m_82127_("buy")
                        .then(Commands.m_82129_("character", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(
                                        Characters.shop().stream().map(ch -> ch.id).toList(), b))
                                .executes(c -> say(c, game(c).buy(c.getSource().m_81375_(),
                                        StringArgumentType.getString(c, "character"))))))
                .then(Commands.m_82127_("start").requires(ESCommands::op)
                        .executes(c -> say(c, game(c).forceStart())))
                .then(Commands.m_82127_("end").requires(ESCommands::op)
                        .executes(c -> say(c, game(c).forceEnd())))
                .then(Commands.m_82127_("set").requires(ESCommands::op)
                        .then(Commands.m_82127_("playersPerRound")
                                .then(Commands.m_82129_("seats", IntegerArgumentType.integer(2, 10))
                                        .executes(c -> saved(c, "playersPerRound",
                                                String.valueOf(IntegerArgumentType.getInteger(c, "seats"))))))
                        .then(Commands.m_82127_("fillWithBots")
                                .then(Commands.m_82129_("on", BoolArgumentType.bool())
                                        .executes(c -> saved(c, "fillWithBots",
                                                String.valueOf(BoolArgumentType.getBool(c, "on")))))))
                .then(Commands.m_82127_("tune").requires(ESCommands::op)
                        .executes(c -> say(c, "Tunable: " + String.join(", ", Tuning.names())))
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(Tuning.names(), b))
                                .executes(c -> {
                                    // This branch only reads a value, so a name that Tuning does
                                    // not know shows a message and still returns 1.
                                    String name = StringArgumentType.getString(c, "name");
                                    // A null from Tuning.get marks an unknown name, and that picks
                                    // the "No tuning value" reply over "name = value".
                                    String value = Tuning.get(name);
                                    return say(c, value == null ? "No tuning value called " + name
                                            : name + " = " + value);
                                })
                                .then(Commands.m_82129_("value", StringArgumentType.word())
                                        .executes(c -> tune(c, StringArgumentType.getString(c, "name"),
                                                StringArgumentType.getString(c, "value"))))))
                .then(Commands.m_82127_("debug").requires(ESCommands::op)
                        .then(Commands.m_82127_("botsonly")
                                .then(Commands.m_82129_("on", BoolArgumentType.bool())
                                        .executes(c -> tune(c, "botsOnlyRounds",
                                                String.valueOf(BoolArgumentType.getBool(c, "on"))))))
                        .then(Commands.m_82127_("forcekiller")
                                .then(Commands.m_82129_("who", StringArgumentType.word())
                                        .executes(c -> {
                                            // The word "none", in any letter case, is turned into
                                            // null to clear the forced killer. Any other word is
                                            // passed to forceKiller as it was typed.
                                            String who = StringArgumentType.getString(c, "who");
                                            game(c).forceKiller(who.equalsIgnoreCase("none") ? null : who);
                                            // The log line shows the word as typed, so clearing
                                            // the killer logs "none" and not null.
                                            game(c).log("debug: next killer forced to " + who);
                                            return say(c, "Next killer: " + who);
                                        })))
                        .then(Commands.m_82127_("timer")
                                .then(Commands.m_82129_("seconds", DoubleArgumentType.doubleArg(-10, 3600))
                                        .executes(c -> {
                                            // The argument type already limits seconds to between
                                            // -10 and 3600, so setRemainingSeconds never sees
                                            // values outside that range. The message it returns is
                                            // both logged and shown to the caller.
                                            String msg = game(c).setRemainingSeconds(
                                                    DoubleArgumentType.getDouble(c, "seconds"));
                                            game(c).log("debug: " + msg);
                                            return say(c, msg);
                                        })))
                        .then(Commands.m_82127_("openexits")
                                .executes(c -> say(c, game(c).openExitsNow())))
                        .then(Commands.m_82127_("ability")
                                .then(Commands.m_82129_("key", IntegerArgumentType.integer(0, 3))
                                        .executes(c -> {
                                            // Key ids 0 to 3 are the only values the integer
                                            // argument allows, and AbilityKey.byId turns the
                                            // chosen id into the key.
                                            ServerPlayer player = c.getSource().m_81375_();
                                            GameManager g = game(c);
                                            AbilityKey key = AbilityKey.byId(IntegerArgumentType.getInteger(c, "key"));
                                            // The participant for the caller is looked up on each
                                            // call, and the returned flag alone picks between the
                                            // "Used" and "not available" replies.
                                            boolean used = g.useAbility(g.participant(player), key);
                                            // The log line names the player through
                                            // m_36316_().getName() and records the outcome whether
                                            // or not the ability fired.
                                            g.log("debug: " + player.m_36316_().getName()
                                                    + " ability " + key + " -> " + (used ? "used" : "not available"));
                                            return say(c, used ? "Used " + key : key + " is not available right now");
                                        })))
                        .then(Commands.m_82127_("down")
                                .executes(c -> down(c)))
                        // Prints a player's walking and sprinting speeds next to a bot's, worked out
                        // from the same tuning values.
                        .then(Commands.m_82127_("speed")
                                .executes(c -> {
                                    // The player figure is 0.1 times (1 + bonus), with sprinting
                                    // times 1.3 more. With a bonus of 0.2, walking gives 0.1 × 1.2
                                    // = 0.12 and sprinting gives 0.156.
                                    double sb = Tuning.survivorSpeedBonus;
                                    // The bot base is BotEntity.BASE_SPEED scaled by (1 +
                                    // botSpeedFactor(bonus)), and the printed bot figure is that
                                    // base multiplied by itself.
                                    double botAttr = BotEntity.BASE_SPEED * (1.0 + GameManager.botSpeedFactor(sb));
                                    // The killer's bot figure uses the same formula as the
                                    // survivor's, with killerSpeedBonus in place of
                                    // survivorSpeedBonus.
                                    double kBot = BotEntity.BASE_SPEED * (1.0 + GameManager.botSpeedFactor(
                                            Tuning.killerSpeedBonus));
                                    // sayAll returns 5 here, one for each printed line.
                                    return sayAll(c, java.util.List.of(
                                            String.format("survivor walking: you %.4f, bot %.4f",
                                                    0.1000 * (1.0 + sb), botAttr * botAttr),
                                            String.format("survivor sprinting: you %.4f, bot %.4f",
                                                    0.1000 * (1.0 + sb) * 1.3, botAttr * botAttr * 1.3),
                                            String.format("killer walking: you %.4f, bot %.4f",
                                                    0.1000 * (1.0 + Tuning.killerSpeedBonus),
                                                    kBot * kBot),
                                            "Equal by design. A bot sprints the moment it has the stamina; you have to hold the key.",
                                            "The killer really is faster than a survivor -- that is the round, not a bug."));
                                }))
                        .then(Commands.m_82127_("verify")
                                .executes(c -> sayAll(c, game(c).runVerify())))
                        .then(Commands.m_82127_("verifyeachround")
                                .then(Commands.m_82129_("on", BoolArgumentType.bool())
                                        .executes(c -> {
                                            // The public field on GameManager is set directly, and
                                            // the reply reads it back, so it shows the value that
                                            // was actually stored.
                                            game(c).verifyEachRound = BoolArgumentType.getBool(c, "on");
                                            return say(c, "Verify each round: " + game(c).verifyEachRound);
                                        })))
                        .then(Commands.m_82127_("stopafter")
                                .then(Commands.m_82129_("rounds", IntegerArgumentType.integer(0, 1000))
                                        .executes(c -> {
                                            // Rounds are limited to 0 through 1000 by the argument
                                            // type, and the value is stored straight into the
                                            // public field before being logged and echoed.
                                            game(c).stopAfterRounds = IntegerArgumentType.getInteger(c, "rounds");
                                            game(c).log("debug: server stops after " + game(c).stopAfterRounds
                                                    + " rounds");
                                            return say(c, "Stopping after " + game(c).stopAfterRounds + " rounds.");
                                        })))
                        .then(Commands.m_82127_("selftest").executes(c -> {
                            // The source is captured so that SelfTest can report each line it
                            // produces through the callback.
                            CommandSourceStack source = c.getSource();
                            // Each self-test line is sent with true as the second argument to
                            // m_288197_, while say and sayAll pass false.
                            com.selvinia.game.SelfTest.run(source.m_81377_(), line ->
                                    source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(line), true));
                            // The handler returns 1 whatever SelfTest.run reported.
                            return 1;
                        }))
                        .then(Commands.m_82127_("lobby")
                                .executes(c -> { game(c).rebuildLobby(); return say(c, "Lobby rebuilt."); }))
                        // Fixes the skill of every bot; "random" goes back to rolling it.
                        .then(Commands.m_82127_("botskill")
                                .then(Commands.m_82129_("skill", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.m_82967_(
                                                new String[]{"low", "medium", "hard", "random"}, b))
                                        .executes(c -> {
                                            // The word argument accepts any text, because the
                                            // suggestion list only helps with completion and does
                                            // not restrict what is typed.
                                            String want = StringArgumentType.getString(c, "skill");
                                            // "random", in any letter case, passes null to
                                            // forceBotSkill and returns before BotSkill.byId is
                                            // tried.
                                            if (want.equalsIgnoreCase("random")) {
                                                game(c).forceBotSkill(null);
                                                return say(c, "Bots are rolled again.");
                                            }
                                            com.selvinia.game.BotSkill skill =
                                                    com.selvinia.game.BotSkill.byId(want);
                                            // A null from byId means an unknown skill name, so the
                                            // error text lists the accepted words and the 0 return
                                            // marks the command as failed.
                                            if (skill == null) {
                                                c.getSource().m_81352_(net.minecraft.network.chat.Component
                                                        .m_237113_("low, medium, hard or random"));
                                                return 0;
                                            }
                                            game(c).forceBotSkill(skill);
                                            game(c).log("debug: every bot is now " + skill.id);
                                            return say(c, "Bots are now " + skill.id + ".");
                                        })))
                        // Puts every player on the server into the given camera view.
                        .then(Commands.m_82127_("camera")
                                .then(Commands.m_82129_("view", IntegerArgumentType.integer(0, 2))
                                        .executes(c -> {
                                            // The argument type limits view to 0, 1 or 2.
                                            int view = IntegerArgumentType.getInteger(c, "view");
                                            // Every player in the list gets their own CAMERA
                                            // packet carrying the view number, whether or not they
                                            // are in a round.
                                            for (ServerPlayer p : c.getSource().m_81377_().m_6846_().m_11314_()) {
                                                ESNetwork.toPlayer(p, new FxPacket(FxPacket.Kind.CAMERA, view, ""));
                                            }
                                            return say(c, "Camera " + view);
                                        })))
                        .then(Commands.m_82127_("screenshot")
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .executes(c -> {
                                            // The name is a single word, and each player's
                                            // SCREENSHOT packet carries it in the packet's text
                                            // field.
                                            String name = StringArgumentType.getString(c, "name");
                                            for (ServerPlayer p : c.getSource().m_81377_().m_6846_().m_11314_()) {
                                                ESNetwork.toPlayer(p, new FxPacket(FxPacket.Kind.SCREENSHOT, 0, name));
                                            }
                                            // The log records the current game phase next to the
                                            // name, so each screenshot can be matched to the state
                                            // of the round.
                                            game(c).log("debug: screenshot " + name + " phase=" + game(c).phase());
                                            return say(c, "Screenshot " + name);
                                        })))));

        // /es redirects to the same root node, so it accepts every subcommand and permission check
        // that /selvinia has, and the two cannot drift apart.
        d.register(Commands.m_82127_("es").redirect(root));
    }

    /**
     * Every branch declared with requires(ESCommands::op) is hidden and refused unless m_6761_(2)
     * on the source returns true.
     */
    private static boolean op(CommandSourceStack s) {
        return s.m_6761_(2);
    }

    /**
     * The GameManager is looked up from the source's m_81377_ on every call, so handlers that call
     * game(c) several times repeat that lookup each time.
     */
    private static GameManager game(com.mojang.brigadier.context.CommandContext<CommandSourceStack> c) {
        return GameManager.get(c.getSource().m_81377_());
    }

    /**
     * Always returns 1, which is what lets handlers pass its result back as a success.
     */
    private static int say(com.mojang.brigadier.context.CommandContext<CommandSourceStack> c, String message) {
        // The message is captured in a supplier lambda passed with false as the second argument.
        c.getSource().m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(message), false);
        return 1;
    }

    /**
     * Each line is sent as its own message, in list order.
     */
    private static int sayAll(com.mojang.brigadier.context.CommandContext<CommandSourceStack> c, java.util.List<String> lines) {
        for (String line : lines) {
            c.getSource().m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(line), false);
        }
        // The result is the line count, so an empty list returns 0 and the command counts as
        // having done nothing.
        return lines.size();
    }

    /**
     * Tuning.set returns null on success or an error text otherwise. That null check is the only
     * thing that decides between failure and success here.
     */
    private static int tune(com.mojang.brigadier.context.CommandContext<CommandSourceStack> c, String name, String value) {
        String error = Tuning.set(name, value);
        if (error != null) {
            // On failure the error goes to the caller through m_81352_, and the handler returns 0
            // without logging anything.
            c.getSource().m_81352_(net.minecraft.network.chat.Component.m_237113_(error));
            return 0;
        }
        // Only values that were applied reach the server log, and they are logged as the raw
        // strings that were typed.
        com.selvinia.SelviNia.LOG.info("[es] tune " + name + " = " + value);
        return say(c, name + " = " + value);
    }

    /** Like {@link #tune}, but also writes the value to the config file. */
    private static int saved(com.mojang.brigadier.context.CommandContext<CommandSourceStack> c, String name, String value) {
        // The config file is written only after tune has applied the value. For example, "set
        // playersPerRound 4" first calls Tuning.set("playersPerRound", "4") and only then calls
        // ESConfig.save.
        int result = tune(c, name, value);
        // If the save fails, the value still stays in effect, the caller gets an extra note, and
        // the result is still 1.
        if (result > 0 && !ESConfig.save(name, value)) {
            say(c, "(applied now, but could not be written to the config file)");
        }
        return result;
    }

    /** Deals the calling survivor all of their health as damage. */
    private static int down(com.mojang.brigadier.context.CommandContext<CommandSourceStack> c)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        // Damage is dealt to the caller's own participant record and never to any other player.
        ServerPlayer player = c.getSource().m_81375_();
        GameManager g = game(c);
        com.selvinia.game.Participant p = g.participant(player);
        // Players with no participant record and the killer are both turned away, with a return of
        // 1 since the command itself was valid.
        if (p == null || p.isKiller()) {
            return say(c, "Only a survivor in a round can go down.");
        }
        // Invulnerable ticks are cleared first, so that the damage call is not made while the
        // player still has some left.
        p.vitals.invulnerableTicks = 0;
        // The damage equals the current hp, so the whole health bar is taken in one hit. What that
        // hit leads to is decided by vitals and read back from the outcome.
        com.selvinia.game.HitOutcome outcome = p.vitals.damage(p.vitals.hp);
        if (outcome == com.selvinia.game.HitOutcome.DOWNED) {
            // A downed survivor is reported with a null attacker, and a killed one with "a
            // command" as the cause. Any other outcome is only logged and echoed.
            g.onDowned(p, null);
        } else if (outcome == com.selvinia.game.HitOutcome.KILLED) {
            g.onKilled(p, "a command");
        }
        g.log("debug: " + p.name + " down -> " + outcome);
        return say(c, "Down: " + outcome);
    }
}
