/*
 * Runs each fetcher in turn for one pattern, gathers everything they emit into one list, orders it
 * heaviest first, then hands the items to the final consumer inside a read action. Delivery stops
 * once the consumer returns false.
 */
package com.jetbrains.rider.gotoType

import com.intellij.ide.actions.searcheverywhere.FoundItemDescriptor
import com.intellij.openapi.application.readAction
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.indicatorRunBlockingCancellable
import com.intellij.util.Processor
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
@RequiresBackgroundThread
fun fetchWeightedElementsMixing(
  pattern: String,
  progressIndicator: ProgressIndicator,
  finalConsumer: Processor<in FoundItemDescriptor<Any>>,
  vararg fetchers: (String, ProgressIndicator, Processor<in FoundItemDescriptor<Any>>) -> Unit
) {
  val items = ArrayList<FoundItemDescriptor<Any>>()
  // ArrayList.add always returns true, so fetchers are never told to stop early.
  val function: (FoundItemDescriptor<Any>) -> Boolean = { items.add(it) }
  fetchers.forEach { it(pattern, progressIndicator, Processor { function(it) }) }
  // Heaviest items first
  if (items.size > 1)
    // Negating the weights sorts in descending order: weights 3 and 7 become -3 and -7, so the
    // item weighing 7 comes first.
    items.sortWith(Comparator { item1, item2 -> compareValues(-item1.weight, -item2.weight) })

  // Binding the blocking call to the progress indicator lets cancelling the indicator cancel
  // delivery.
  indicatorRunBlockingCancellable(progressIndicator) {
    readAction {
      for (descriptor in items) {
        if (!finalConsumer.process(descriptor)) return@readAction
      }
    }
  }
}

@ApiStatus.Internal
@Suppress("UNCHECKED_CAST")
fun <T : Any> makeTypeErasingConsumer(processor: Processor<in FoundItemDescriptor<Any>>): (FoundItemDescriptor<T>) -> Boolean {
  // Passes typed descriptors to a processor that accepts descriptors of any item type
  return { genericDescriptor: FoundItemDescriptor<T> ->
    (genericDescriptor as? FoundItemDescriptor<Any>)?.let { descriptor -> processor.process(descriptor) } ?: false
  }
}
