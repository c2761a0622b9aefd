package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class MixinAgentTest {
    /** Each target loads with its mixins merged (an injection point not found fails the class). */
    @Test
    void everyMixinIsMergedIntoItsTarget() throws Exception {
        Set<String> targets = MixinAgent.targets();
        assertTrue(targets.contains("twilightforest.entity.boss.Naga"), targets.toString());
        assertTrue(targets.contains("twilightforest.client.model.entity.MinoshroomModel"), targets.toString());
        for (String target : targets) {
            Class.forName(target);
        }
        assertEquals(List.of(), MixinAgent.FAILURES);
    }
}
