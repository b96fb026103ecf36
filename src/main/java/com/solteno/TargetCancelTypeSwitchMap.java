/*
 * Maps each TargetCancelTypeEnum constant, by its ordinal, to a fixed case number from 1 to 5.
 * Code can then switch on these stable numbers whatever order the enum declares. Any constant not
 * listed keeps 0.
 */
package com.solteno;

import com.solteno.responses.GetCanceledTargetStatusResponse;

class TargetCancelTypeSwitchMap
{
    static final int[] CASE_OF_CANCEL_TYPE;

    static 
    {
        CASE_OF_CANCEL_TYPE = new int[GetCanceledTargetStatusResponse.TargetCancelTypeEnum.values().length];

        // Each assignment has its own try, so a constant absent at run time raises
        // NoSuchFieldError, skips only its own entry and leaves it 0.
        try {
            CASE_OF_CANCEL_TYPE[GetCanceledTargetStatusResponse.TargetCancelTypeEnum.TargetActive.ordinal()] = 1;
        }
        catch(NoSuchFieldError ex)
        {
            
        }

        try {
            CASE_OF_CANCEL_TYPE[GetCanceledTargetStatusResponse.TargetCancelTypeEnum.Handled.ordinal()] = 2;
        }
        catch(NoSuchFieldError ex)
        {
            
        }

        try {
            CASE_OF_CANCEL_TYPE[GetCanceledTargetStatusResponse.TargetCancelTypeEnum.NoCustomer.ordinal()] = 3;
        }
        catch(NoSuchFieldError ex)
        {
            
        }

        try {
            CASE_OF_CANCEL_TYPE[GetCanceledTargetStatusResponse.TargetCancelTypeEnum.Unhandled.ordinal()] = 4;
        }
        catch(NoSuchFieldError ex)
        {
            
        }

        try {
            CASE_OF_CANCEL_TYPE[GetCanceledTargetStatusResponse.TargetCancelTypeEnum.Deleted.ordinal()] = 5;
        }
        catch(NoSuchFieldError ex)
        {
            
        }
    }
}
