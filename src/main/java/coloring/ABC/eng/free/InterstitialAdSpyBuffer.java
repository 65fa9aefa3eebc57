package coloring.ABC.eng.free;

/**
 * Shared static state; DownloadImageTask overwrites both fields with one parsed delay.
 */
class InterstitialAdSpyBuffer {
	
	// предел счётчика; обновляется скачанным значением задержки межстраничной рекламы
	static int CounterLimit = 15;
	
	static int downloadedInterstitialDelay=15; //здесь будет храниться скачанное значение задержки межстраничной рекламы
	// значение по-умолчанию 15
	
}
