/*
 * Lets VirtualLootEngine claim empty-handed block interactions before vanilla handling, which runs
 * only when the engine declines.
 */
package quarerio.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import quarerio.VirtualLootEngine;

@Mixin(BlockBehaviour.BlockStateBase.class)
public abstract class BlockStateUseMixin {
    /**
     * Gives the handler the BlockState this instance represents.
     */
    @Shadow protected abstract BlockState asState();

    /**
     * HEAD injection lets the handler run before any block-specific logic.
     */
    @Inject(method = "useWithoutItem", at = @At("HEAD"), cancellable = true)
    private void quarerio$openVirtualLoot(Level world, Player player, BlockHitResult hit,
            CallbackInfoReturnable<InteractionResult> cir) {
        BlockPos pos = hit.getBlockPos();
        // On false, cir stays untouched, so vanilla useWithoutItem runs normally.
        if (!VirtualLootEngine.tryOpen(asState(), world, pos, player)) return;

        // Setting a return value cancels the original method, reporting the interaction as
        // handled.
        cir.setReturnValue(InteractionResult.SUCCESS);
    }


}
