package com.solteno;

import com.solteno.responses.GetCanceledTargetStatusResponse;

class TargetCancelTypeSwitchMap
{
    /**
     * Maps each TargetCancelTypeEnum ordinal to a switch case label from 1 to 5. An ordinal left
     * unset stays 0, which matches no case.
     */
    static final int[] $SwitchMap$com$solteno$responses$GetCanceledTargetStatusResponse$TargetCancelTypeEnum;

    static 
    {
        // The array is sized from values() at class initialisation, so every ordinal present at
        // runtime has a slot.
        $SwitchMap$com$solteno$responses$GetCanceledTargetStatusResponse$TargetCancelTypeEnum = new int[GetCanceledTargetStatusResponse.TargetCancelTypeEnum.values().length];

        // Each assignment is guarded on its own. If a constant is absent at runtime, the
        // NoSuchFieldError is swallowed and the other constants are still mapped.
        try {
            $SwitchMap$com$solteno$responses$GetCanceledTargetStatusResponse$TargetCancelTypeEnum[GetCanceledTargetStatusResponse.TargetCancelTypeEnum.TargetActive.ordinal()] = 1;
        }
        catch(NoSuchFieldError ex)
        {
            
        }

        try {
            $SwitchMap$com$solteno$responses$GetCanceledTargetStatusResponse$TargetCancelTypeEnum[GetCanceledTargetStatusResponse.TargetCancelTypeEnum.Handled.ordinal()] = 2;
        }
        catch(NoSuchFieldError ex)
        {
            
        }

        try {
            $SwitchMap$com$solteno$responses$GetCanceledTargetStatusResponse$TargetCancelTypeEnum[GetCanceledTargetStatusResponse.TargetCancelTypeEnum.NoCustomer.ordinal()] = 3;
        }
        catch(NoSuchFieldError ex)
        {
            
        }

        try {
            $SwitchMap$com$solteno$responses$GetCanceledTargetStatusResponse$TargetCancelTypeEnum[GetCanceledTargetStatusResponse.TargetCancelTypeEnum.Unhandled.ordinal()] = 4;
        }
        catch(NoSuchFieldError ex)
        {
            
        }

        try {
            $SwitchMap$com$solteno$responses$GetCanceledTargetStatusResponse$TargetCancelTypeEnum[GetCanceledTargetStatusResponse.TargetCancelTypeEnum.Deleted.ordinal()] = 5;
        }
        catch(NoSuchFieldError ex)
        {
            
        }
    }
}
