package lanritra.unity;

/**
 * Extends BaseUnity with an ApiData payload of Evaluation items.
 */
public class EvaluationList extends BaseUnity {

    private ApiData<Evaluation> data;

    public ApiData<Evaluation> getData() {
        return data;
    }

    public void setData(ApiData<Evaluation> data) {
        this.data = data;
    }
}
