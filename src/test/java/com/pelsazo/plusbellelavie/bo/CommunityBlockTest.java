/*
 * Round-trips a CommunitySpecialGameBlock through Java serialization and checks that the restored
 * block keeps its Intent action and its image field. Intent doesn't implement Serializable, so the
 * test covers how the block writes and reads its intent. A plain Application stands in for the
 * app's own.
 */
package com.pelsazo.plusbellelavie.bo;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.pelsazo.plusbellelavie.fragment.CommunityFragment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommunityBlockTest
{

  @Test
  public void aSerializedBlockKeepsItsIntent()
      throws Exception
  {
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new ObjectOutputStream(bytes).writeObject(new CommunitySpecialGameBlock(1, 2, 3, 4, 5, new Intent(CommunityFragment.QUIZZ_ACTION)));
    final CommunitySpecialGameBlock block = (CommunitySpecialGameBlock) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    assertEquals(CommunityFragment.QUIZZ_ACTION, block.intent.getAction());
    assertEquals(5, block.image);
  }

}
