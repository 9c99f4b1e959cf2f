package com.selvinia.client.render;

import com.selvinia.client.ClientState;
import com.selvinia.entity.BotEntity;
import com.selvinia.game.LifeState;
import com.selvinia.network.StatePacket;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Draws a sword in the right hand of a standing {@code fighter}, and any
 * off-hand item in the left hand.
 *
 * Uses {@link SurvivorModel}'s hand hooks, so it draws nothing on other models.
 */
public class HeldSwordLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {

    /** The character id that holds the sword. */
    public static final String CHARACTER = "fighter";

    private final ItemInHandRenderer items;
    /**
     * Created on first use, then reused for every later frame and every entity drawn by this
     * layer.
     */
    private ItemStack sword;

    public HeldSwordLayer(RenderLayerParent<T, M> parent, ItemInHandRenderer items) {
        super(parent);
        this.items = items;
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, T entity,
                        float limbSwing, float limbSwingAmount, float partialTick,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Only SurvivorModel has hand hooks, so every other shape skips both the sword and the
        // off-hand item.
        if (!(this.m_117386_() instanceof SurvivorModel<?> model)) {
            return;
        }
        if (holdsSword(entity)) {
            if (this.sword == null) {
                this.sword = new ItemStack(Items.f_42388_);
            }
            // Each push is paired with a pop, so the hand transforms never reach the off-hand draw
            // or later layers.
            pose.m_85836_();
            model.translateToRightHand(pose);
            // Turn the item from the hand's frame into the held-out orientation.
            pose.m_252781_(Axis.f_252529_.m_252977_(-90.0f));
            pose.m_252781_(Axis.f_252436_.m_252977_(180.0f));
            // Grip point relative to the hand, in model pixels.
            pose.m_252880_(1.0f / 16.0f, 2.0f / 16.0f, -10.0f / 16.0f);
            this.items.m_269530_(entity, this.sword, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                    false, pose, buffers, light);
            pose.m_85849_();
        }
        ItemStack offhand = entity.m_21206_();
        // An empty off-hand stack draws nothing.
        if (!offhand.m_41619_()) {
            pose.m_85836_();
            // Off-hand item, mirrored into the left hand.
            model.translateToLeftHand(pose);
            pose.m_252781_(Axis.f_252529_.m_252977_(-90.0f));
            pose.m_252781_(Axis.f_252436_.m_252977_(180.0f));
            // The x offset is negated from the sword's to mirror the grip into the left hand.
            pose.m_252880_(-1.0f / 16.0f, 2.0f / 16.0f, -10.0f / 16.0f);
            this.items.m_269530_(entity, offhand, ItemDisplayContext.THIRD_PERSON_LEFT_HAND,
                    true, pose, buffers, light);
            pose.m_85849_();
        }
    }

    /**
     * Whether {@code entity} holds the sword: a bot that is not downed, or a
     * seated player who is alive, playing the {@code fighter} character.
     */
    public static boolean holdsSword(LivingEntity entity) {
        // A downed bot shows no sword, even when it plays the fighter character.
        if (entity instanceof BotEntity bot) {
            return !bot.isDowned() && CHARACTER.equals(bot.characterId());
        } else {
            StatePacket.Seat seat =
                    ClientState.seatForEntity(entity.m_19879_());
            // Seat fields carry enum ordinals, so reordering LifeState constants changes which
            // seats match. An unseated entity never holds the sword.
            return seat != null
                    && seat.state() == LifeState.ALIVE.ordinal()
                    && CHARACTER.equals(seat.character());
        }
    }
}
